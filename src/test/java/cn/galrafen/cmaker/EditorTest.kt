/*
 * Drives the certificate editor from end to end under Robolectric with native graphics. Each test
 * builds EditActivity from an Intent, either directly, from a card in MainActivity or from a row
 * in MyOpusActivity. It then advances the paused main looper by fixed amounts so the editor's
 * delayed posts and dialogs settle, and asserts on the activity's public state: cWidth, cHeight,
 * rlRoot, adjustViewList and qrImg. Element placement is always checked as a stored rate times the
 * current canvas size, so the same rates must rebuild the same layout after rotation or a
 * background change. Saves go to the table behind eleDao(), which later steps in the same test
 * read back.
 */
package cn.galrafen.cmaker

import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Looper
import android.text.style.UnderlineSpan
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.galrafen.cmaker.data.database.ElementInfo
import cn.galrafen.cmaker.ui.about.help.QuestionsActivity
import cn.galrafen.cmaker.ui.about.myopts.MyOpusActivity
import cn.galrafen.cmaker.ui.edit.EditActivity
import cn.galrafen.cmaker.ui.edit.bean.OpusContentConfig
import cn.galrafen.cmaker.utils.SpUtils
import cn.galrafen.cmaker.view.AdjustLineView
import cn.galrafen.cmaker.view.AdjustTextView
import cn.galrafen.cmaker.view.IEditBaseView
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import java.time.Duration

/**
 * The template grid, the editor's text and line elements, saving, reopening from My works, and the
 * editor's rules: the exit prompt, the switch order, rebuilding on rotation and on a new background.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class EditorTest {
    /**
     * The Robolectric application, used as the Context for building intents and for writing
     * SpUtils preferences.
     */
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Moves the paused main looper's clock forward by ms and runs every task that comes due in
     * that window. The default of 300 ms is what editor() relies on to get past the editor's
     * delayed layout.
     */
    private fun idle(ms: Long = 300) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /**
     * The view is looked up through findInWindows rather than an activity, so buttons inside
     * dialogs can be clicked. The 500 ms wait gives the dialog time to open or close before the
     * next step.
     */
    private fun clickIn(id: Int) { findInWindows<View>(id)!!.performClick(); idle(500) }

    /**
     * The !! makes a missing view fail with a NullPointerException, so a dialog that never opened
     * shows up as an error rather than as a text mismatch.
     */
    private fun text(id: Int) = findInWindows<TextView>(id)!!.text.toString()

    /** A short tap at (x, y) inside the view: the element's handles act on taps under 100 ms. */
    private fun tap(v: View, x: Float, y: Float) {
        // Both events use 0 for downTime and eventTime, so the gesture has zero duration and
        // always counts as a tap for the handles.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0))
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0))
        // Waits 500 ms so that whatever dialog the handle opens is showing before the caller looks
        // for its views.
        idle(500)
    }

    /**
     * Builds the intent a template card would send, with is_init_mould set and the grid position.
     * Unlike the intent captured from the real card in the first test, it carries no bg_type
     * extra.
     */
    private fun template(position: Int) = Intent(app, EditActivity::class.java)
        .putExtra("is_init_mould", true).putExtra("position", position)

    /** The editor after its 100 ms layout posts (canvas size, then the elements) have run. */
    private fun editor(intent: Intent): ActivityController<EditActivity> =
        Robolectric.buildActivity(EditActivity::class.java, intent).setup().also { idle() }

    /**
     * Every element that is not an AdjustTextView is labelled "line", so two lines, or two texts
     * with the same words, get the same label. The tests compare the order of these labels.
     */
    private fun name(v: IEditBaseView) = (v as? AdjustTextView)?.text?.toString() ?: "line"

    /**
     * Queries the database on every call, so each call also sees rows written since the previous
     * one.
     */
    private fun rows() = CMApplication.appDataBase.eleDao().getAll()

    @Test
    fun templateCardOpensEditorWithItsElementsAtTheirRatesAndTheWatermark() {
        // The dashboard tab of MainActivity holds the grid of template cards, which is the rv_list
        // read below.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.navView.selectedItemId = R.id.navigation_dashboard
        idle()
        val cards = main.findViewById<RecyclerView>(R.id.rv_list)
        // Eight items in the grid, where the last one is the card that starts nothing.
        assertEquals(8, cards.adapter!!.itemCount)
        cards.layoutManager!!.findViewByPosition(0)!!.performClick()
        // Clicking a card only records the started intent. The test later builds EditActivity
        // itself from this captured intent.
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(EditActivity::class.java.name, intent.component!!.className)
        assertEquals(R.drawable.bg_143, intent.getIntExtra("bg_type", 0))
        assertTrue(intent.getBooleanExtra("is_init_mould", false))
        assertEquals(0, intent.getIntExtra("position", -1))
        // Position 7 may not be laid out yet, and findViewByPosition returns only laid-out
        // children, so it is scrolled into view first.
        cards.scrollToPosition(7)
        idle()
        cards.layoutManager!!.findViewByPosition(7)!!.performClick() // "更多"
        idle()
        assertEquals("更多证书样式持续更新中……", text(R.id.tv_content01))
        // Null means the last card opened its dialog without starting any activity.
        assertNull(shadowOf(main).nextStartedActivity)

        val edit = editor(intent).get()
        // bg_143 (216x152) is wider than the space, so it fills the width
        val space = edit.findViewById<View>(R.id.space_bg)
        assertEquals(space.width, edit.cWidth)
        // For example, a space 1080 px wide gives cHeight = 1080 × 152 / 216 = 760, within the 1
        // px tolerance for rounding.
        assertEquals(space.width * 152 / 216f, edit.cHeight.toFloat(), 1f)
        assertEquals(edit.cHeight, edit.rlRoot.height)
        val texts = edit.adjustViewList.filterIsInstance<AdjustTextView>()
        assertEquals(6, texts.size)
        for (t in texts) {
            // Position and text size are rates times the canvas size. Text size is scaled by width
            // only, so text grows with cWidth whatever the height.
            assertEquals(t.textConfig.transXRate * edit.cWidth, t.translationX, 0.01f)
            assertEquals(t.textConfig.transYRate * edit.cHeight, t.translationY, 0.01f)
            assertEquals(t.textConfig.textSizeRate * edit.cWidth, t.textSize, 0.01f)
        }
        val title = texts[0]
        assertEquals("奖状", title.text.toString())
        assertEquals(0.22685185f, title.textConfig.transXRate, 1e-5f)
        // For example, at cWidth 1080 this gives a title size of about 121 px.
        assertEquals(0.11208332f * edit.cWidth, title.textSize, 0.01f)
        assertEquals("fonts/jianli.ttf", title.fontPath)
        assertEquals(-605676, title.currentTextColor)
        val line = edit.adjustViewList.filterIsInstance<AdjustLineView>().single()
        // The line's width is an Int, so the expected rate × cWidth is truncated with toInt before
        // comparing.
        assertEquals((0.18425927f * edit.cWidth).toInt(), line.width)
        assertEquals(0.08997745f * edit.cWidth, line.translationX, 0.01f)
        assertEquals(0.35277736f * edit.cHeight, line.translationY, 0.01f)
        // The watermark sits directly on rlRoot, and its width is a sixth of the shorter canvas
        // side, for example 760 / 6 = 126 on a 1080×760 canvas.
        assertSame(edit.rlRoot, edit.qrImg!!.parent)
        assertEquals(minOf(edit.cWidth, edit.cHeight) / 6, edit.qrImg!!.width)
        idle(300) // the tips start after 500 ms (Robolectric plays an endless animation once)
        val tips = edit.findViewById<TextView>(R.id.tv_remind)
        assertEquals(View.VISIBLE, tips.visibility)
        // remind holds every tip joined by "__". The tip on screen must be one of these pieces.
        assertTrue(tips.text.toString() in edit.remind.split("__"))
        // The help icon is the third child of the title bar, and clicking it starts
        // QuestionsActivity.
        edit.findViewById<ViewGroup>(R.id.ctv_title).getChildAt(2).performClick() // the help icon
        assertEquals(QuestionsActivity::class.java.name, shadowOf(edit).nextStartedActivity.component!!.className)
        screenshot("editor-template", edit.window.decorView)

        // Sets vip_expires_date to one day (86 400 000 ms) ahead of now. The editor built on the
        // next line reads it and adds no qrImg.
        SpUtils.put(app, "vip_expires_date", System.currentTimeMillis() + 86400000L)
        assertNull(editor(intent).get().qrImg) // a VIP gets no watermark
    }

    @Test
    fun addedTextChangedAndSavedBecomesARowThatReopensFromMyWorks() {
        // An intent with no template or history extras opens an empty canvas on the default
        // background.
        val edit = editor(Intent(app, EditActivity::class.java)).get()
        assertEquals(R.drawable.bg_174.toString(), edit.bgResId) // the pinned default id
        val fab = edit.findViewById<View>(R.id.floatingActionButton)
        // Each element is added through the floating button's menu. The 500 ms idle lets the menu
        // show before clickIn picks its option.
        fab.performClick(); idle(500); clickIn(R.id.tv_add_text)
        fab.performClick(); idle(500); clickIn(R.id.tv_add_line)
        val text = edit.adjustViewList[0] as AdjustTextView
        val line = edit.adjustViewList[1] as AdjustLineView
        assertTrue(line.editStatus && !text.editStatus) // the newest element is selected
        // The colour is set to white directly first, so that the test can check cancel restores
        // exactly this value and not some default colour.
        text.setTextColor(Color.WHITE)
        tap(text, 4f, text.height / 2f) // colour handle: a previewed colour is undone by cancel, even to white
        val picker = findInWindows<View>(R.id.cpv_color)!!
        // A tap at 60% across and half way down the picker previews a colour other than white on
        // the text.
        tap(picker, picker.width * 0.6f, picker.height * 0.5f)
        assertNotEquals(Color.WHITE, text.currentTextColor)
        clickIn(R.id.tv_cancel)
        assertEquals(Color.WHITE, text.currentTextColor)
        tap(text, 4f, text.height / 2f) // pick again on the picker, confirm
        tap(picker, picker.width * 0.6f, picker.height * 0.5f)
        clickIn(R.id.tv_sure)
        // Records the confirmed colour so the test can later check that colouring the line leaves
        // this text unchanged.
        val colour = text.currentTextColor
        assertNotEquals(Color.BLACK, colour)
        tap(text, text.width / 2f, 4f) // font handle: the two English fonts differ; then the third font, confirm
        val fonts = findInWindows<RecyclerView>(R.id.rv_list)!!
        // The holder at position only exists once it has been scrolled into view. The returned
        // fontPath is read from the text itself, so it shows the preview the click applied.
        fun font(position: Int): String {
            fonts.scrollToPosition(position); idle()
            fonts.findViewHolderForAdapterPosition(position)!!.itemView.performClick(); idle()
            return text.fontPath
        }
        val english = listOf(5, 6).map { font(it) }
        assertNotEquals(english[0], english[1])
        // Among the children that are laid out, only the last clicked position, 6, shows a
        // selected radio, so choosing a font clears the earlier choice.
        assertEquals(listOf(6), (0 until fonts.childCount).map { fonts.getChildAt(it) }
            .filter { it.findViewById<View>(R.id.rb_font).isSelected }.map { fonts.getChildAdapterPosition(it) })
        font(2)
        clickIn(R.id.tv_sure)
        assertEquals("fonts/jianli.ttf", text.fontPath)
        tap(text, 4f, text.height - 4f) // bold handle: on by default, now off
        assertFalse(text.textConfig.isBold)
        tap(text, text.width - 4f, 4f) // copy handle: the copy sits 0.05 right and 0.05 up
        // The copy is appended to the end of adjustViewList.
        val copy = edit.adjustViewList.last() as AdjustTextView
        // For example, a text at rates (0.10, 0.10) gives a copy at (0.15, 0.05).
        assertEquals(text.textConfig.transXRate + 0.05f, copy.textConfig.transXRate, 1e-4f)
        assertEquals(text.textConfig.transYRate - 0.05f, copy.textConfig.transYRate, 1e-4f)
        tap(copy, 4f, 4f) // delete handle
        // A deleted element leaves both rlRoot and adjustViewList.
        assertEquals(-1, edit.rlRoot.indexOfChild(copy))
        assertEquals(setOf(text, line), edit.adjustViewList.toSet())
        // the colour dialog is shared: colouring the line must leave the text alone
        tap(line, 4f, line.height / 2f)
        // This point near the bottom-left of the picker gives a colour different from the one the
        // text received.
        tap(findInWindows<View>(R.id.cpv_color)!!, 5f, picker.height * 0.9f)
        clickIn(R.id.tv_sure)
        assertNotEquals(colour, line.lineConfig.lineColor)
        assertEquals(colour, text.currentTextColor)
        // Checking cb_refer shows the group_divider guides.
        edit.findViewById<CheckBox>(R.id.cb_refer).performClick()
        assertEquals(View.VISIBLE, edit.findViewById<View>(R.id.group_divider).visibility)

        edit.findViewById<View>(R.id.ll_save).performClick()
        idle()
        // single() also proves that a first save inserts exactly one row.
        val row = rows().single()
        // The config column is the whole work as OpusContentConfig JSON, so it is decoded to check
        // each element's fields.
        val config = Gson().fromJson(row.config, OpusContentConfig::class.java)
        val saved = config.textConfigList.single()
        assertEquals(colour, saved.textColor)
        assertEquals("fonts/jianli.ttf", saved.textFont)
        assertFalse(saved.isBold)
        assertEquals(line.lineConfig.lineColor, config.lineConfigList.single().lineColor)
        assertEquals(R.drawable.bg_174.toString(), row.bgId)
        // The remark is the content of the only text element, which is still its default wording.
        assertEquals("点击修改文本", row.remark)
        // The cached thumbnail is written to a file and decodes 200 px wide.
        assertEquals(200, BitmapFactory.decodeFile(row.cachedUri).width)
        assertTrue(row.updateTime.toLong() > 0)
        // On a first save the creation time and the update time are the same value.
        assertEquals(row.updateTime, row.createTime)

        val opus = Robolectric.buildActivity(MyOpusActivity::class.java).setup().get()
        idle()
        opus.findViewById<RecyclerView>(R.id.rv_list).getChildAt(0).performClick()
        val reopen = shadowOf(opus).nextStartedActivity
        // The reopen intent carries the row's id and is_from_history, which are the extras the
        // editor uses to load a saved work.
        assertEquals(row.id, reopen.getIntExtra("id", -1))
        assertTrue(reopen.getBooleanExtra("is_from_history", false))
        val again = editor(reopen).get()
        // getOpusJson returns exactly the stored string, so loading a work and serialising it
        // again loses nothing.
        assertEquals(row.config, again.getOpusJson())
        val reopened = again.adjustViewList[0] as AdjustTextView
        assertEquals("fonts/jianli.ttf", reopened.fontPath)
        tap(reopened, 4f, reopened.height - 4f) // bold again; saving a reopened work updates its row
        again.findViewById<View>(R.id.ll_save).performClick()
        idle()
        assertTrue(Gson().fromJson(rows().single().config, OpusContentConfig::class.java).textConfigList.single().isBold)
        assertEquals(row.createTime, rows().single().createTime) // updating keeps the creation time
        // The second save wrote a new updateTime.
        assertNotEquals(row.updateTime, rows().single().updateTime)
    }

    @Test
    fun underlinedWorkKeepsMarkupLikeCharactersSpacesAndLines() {
        // The words hold angle brackets, an ampersand, a newline and runs of spaces. All of them
        // must come back unchanged in the view and in its config.
        val words = "A<b> & C\n  D"
        // The row is inserted directly with hand-written config JSON. The text is Gson-encoded so
        // the newline and the quotes are escaped inside the string.
        CMApplication.appDataBase.eleDao().insertAll(ElementInfo().apply {
            updateTime = "1"
            config = "{\"imgConfigList\":[],\"lineConfigList\":[],\"textConfigList\":[{\"alignType\":3,\"bgH\":758," +
                "\"bgW\":1080,\"isUnderLine\":true,\"text\":${Gson().toJson(words)},\"textColor\":-16777216,\"textFont\":\"\"," +
                "\"textSizeRate\":0.03,\"transXRate\":0.1,\"transYRate\":0.1}]}"
        })
        // The work is opened by id as a history work, the same way MyOpusActivity opens one.
        val edit = editor(Intent(app, EditActivity::class.java).putExtra("id", rows().single().id).putExtra("is_from_history", true)).get()
        val text = edit.adjustViewList.single() as AdjustTextView
        assertEquals(words, text.text.toString())
        assertEquals(words, text.textConfig.text)
        // isUnderLine becomes exactly one UnderlineSpan over the text, not one span for each line.
        assertEquals(1, text.text!!.getSpans(0, words.length, UnderlineSpan::class.java).size)
    }

    @Test
    fun leavingAsksOnlyWithUnsavedChanges() {
        // A blank canvas counts as having no unsaved changes, so back finishes the activity
        // without any dialog.
        val blank = editor(Intent(app, EditActivity::class.java)).get()
        blank.onBackPressed() // nothing on the canvas: leaves at once
        assertTrue(blank.isFinishing)

        // A freshly filled template counts as unsaved, so the back button opens the prompt.
        val edit = editor(template(0)).get()
        edit.findViewById<View>(R.id.sub_back).performClick()
        idle()
        assertEquals("检测到您的作品还未保存，是否保存后退出？", text(R.id.tv_content01))
        assertEquals("直接退出", text(R.id.tv_cancel))
        // The cancel button leaves without saving, so no row is written.
        clickIn(R.id.tv_cancel)
        assertTrue(edit.isFinishing)
        assertEquals(0, rows().size)

        val other = editor(template(0)).get()
        // The title bar's back child leads to the same prompt as sub_back.
        other.findViewById<ViewGroup>(R.id.ctv_title).getChildAt(0).performClick() // the title's back
        idle()
        clickIn(R.id.tv_sure_) // "保存后退出": the row's remark is the largest text
        assertTrue(other.isFinishing)
        assertEquals("奖状", rows().single().remark)

        // This work is saved first, so the later back press finishes at once and no second prompt
        // adds another row.
        val saved = editor(template(3)).get()
        saved.findViewById<View>(R.id.ll_save).performClick()
        idle()
        saved.onBackPressed()
        assertTrue(saved.isFinishing)
        assertEquals(2, rows().size)
    }

    @Test
    fun switchSelectsTheElementsInTurnAndLiftsEachToTheTop() {
        val edit = editor(template(3)).get()
        val names = edit.adjustViewList.map { name(it) }
        assertEquals(5, names.size)
        // The loop presses the button names.size + 1 times, so the last press wraps around. With 5
        // elements, press 6 selects names[0] again.
        for (i in 0..names.size) {
            edit.findViewById<View>(R.id.btn_switch).performClick()
            val selected = edit.adjustViewList.filter { it.editStatus }
            assertEquals(names[i % names.size], name(selected.single()))
            // The selected element becomes the last child of rlRoot, so it is drawn on top of the
            // others.
            assertSame(selected.single(), edit.rlRoot.getChildAt(edit.rlRoot.childCount - 1))
        }
    }

    @Test
    fun rotationAndANewBackgroundRebuildTheCanvasWithTheSameElements() {
        // The controller is kept so the configuration change can be applied to this same activity.
        val controller = editor(template(1))
        val edit = controller.get()
        val oldRoot = edit.rlRoot
        // Records each element's label and rates before the rebuilds, for checkSameElements to
        // compare against.
        val before = edit.adjustViewList.map { e -> name(e) to rates(e) }
        assertEquals(9, before.size)

        RuntimeEnvironment.setQualifiers("+land")
        // The test keeps using the same edit object afterwards and sees a new rlRoot, so the
        // activity rebuilds its canvas in place.
        controller.configurationChange()
        idle()
        assertNotSame(oldRoot, edit.rlRoot)
        val space = edit.findViewById<View>(R.id.space_bg)
        assertEquals(space.height, edit.cHeight) // bg_174 (216x153) now fills the height
        // For example, a space 700 px high gives cWidth = 700 × 216 / 153 ≈ 988.
        assertEquals(space.height * 216 / 153f, edit.cWidth.toFloat(), 1f)
        checkSameElements(edit, before)

        edit.findViewById<View>(R.id.btn_bg).performClick()
        idle(500)
        // The first tile in the background dialog is bg_119, an upright image.
        findInWindows<RecyclerView>(R.id.rv_list)!!.getChildAt(0).performClick() // bg_119, upright
        idle()
        clickIn(R.id.tv_sure)
        assertEquals(R.drawable.bg_119.toString(), edit.bgResId)
        // An upright background makes the canvas taller than it is wide.
        assertTrue(edit.cHeight > edit.cWidth)
        checkSameElements(edit, before)
    }

    /**
     * Returns (x, y, size) rates for text and (x, y, width) rates for a line. Any other element
     * type fails the cast, so it suits only canvases that hold just text and lines.
     */
    private fun rates(e: IEditBaseView) = when (e) {
        is AdjustTextView -> listOf(e.textConfig.transXRate, e.textConfig.transYRate, e.textConfig.textSizeRate)
        else -> (e as AdjustLineView).lineConfig.let { listOf(it.transXRate, it.transYRate, it.widthRate) }
    }

    /**
     * Checks that the labels are in the same order, that each element is now a child of the
     * current rlRoot, that its rates are unchanged within 1e-4 and that translationX was
     * recomputed from the new cWidth. It also checks that the watermark moved to the new root.
     */
    private fun checkSameElements(edit: EditActivity, before: List<Pair<String, List<Float>>>) {
        assertEquals(before.map { it.first }, edit.adjustViewList.map { name(it) })
        for ((e, old) in edit.adjustViewList.zip(before)) {
            assertSame(edit.rlRoot, (e as View).parent)
            rates(e).zip(old.second).forEach { (now, was) -> assertEquals(was, now, 1e-4f) }
            assertEquals(rates(e)[0] * edit.cWidth, e.translationX, 0.01f)
        }
        assertSame(edit.rlRoot, edit.qrImg!!.parent)
    }
}

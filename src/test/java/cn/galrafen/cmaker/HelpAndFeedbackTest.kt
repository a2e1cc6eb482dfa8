/*
 * Tests the help list, the answer page and the feedback form against a server started before each
 * test and stopped after it. The tests change server.data() or call failWith between steps, so
 * that the app's next request sees different content or an error. questions() walks from the Mine
 * tab of MainActivity to QuestionsActivity, and feedback() goes on from there to FeedbackActivity.
 * Loads that finish later are awaited with waitUntil, and toasts are read back through toastAfter.
 */
package cn.galrafen.cmaker

import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.os.Looper
import android.os.SystemClock
import android.text.Spanned
import android.text.style.StyleSpan
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import cmaker.standin.StandInServer
import cn.galrafen.cmaker.ui.about.FeedbackActivity
import cn.galrafen.cmaker.ui.about.MineFragment
import cn.galrafen.cmaker.ui.about.help.AnswerActivity
import cn.galrafen.cmaker.ui.about.help.QuestionsActivity
import cn.galrafen.cmaker.utils.SpUtils
import com.google.gson.JsonArray
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** J13 help (Mine "help" -> QuestionsActivity -> AnswerActivity) and J14 feedback (-> FeedbackActivity). */
@RunWith(RobolectricTestRunner::class)
class HelpAndFeedbackTest {
    /**
     * A new server for each test keeps data edits and failWith from carrying over into the next
     * test.
     */
    private lateinit var server: StandInServer
    private val context: Context = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        server = startServer()
    }

    @After
    fun tearDown() = stopServer(server)

    /**
     * Collects the text of every TextView under view, depth first. The help test uses it to find
     * the list's empty message.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** Mine tab "help" opens the questions screen; its list is loaded from the server. */
    private fun questions(): QuestionsActivity {
        // Stores is_not_show_notice_again as true before MainActivity starts, so it starts with
        // that preference already set.
        SpUtils.put(context, "is_not_show_notice_again", true)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.navView.selectedItemId = R.id.navigation_notifications
        val mine = main.supportFragmentManager.fragments.filterIsInstance<MineFragment>().first()
        // The Mine entry ckv_feedback is the one that starts QuestionsActivity, which the next two
        // lines assert.
        mine.requireView().findViewById<View>(R.id.ckv_feedback).performClick()
        val next = shadowOf(main).nextStartedActivity
        assertEquals(QuestionsActivity::class.java.name, next.component!!.className)
        return Robolectric.buildActivity(QuestionsActivity::class.java, next).setup().get()
    }

    /**
     * A finger pulling the list down far enough to refresh. The host draws no frames, so the spinner's
     * settle animation is ended by hand; its end is what tells the app's OnRefreshListener.
     */
    private fun pull(view: SwipeRefreshLayout) {
        // One timestamp is used for every event, so the gesture's events all share the same down
        // time.
        val t = SystemClock.uptimeMillis()
        fun touch(action: Int, y: Float) = view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 100f, y, 0))
        touch(MotionEvent.ACTION_DOWN, 10f)
        // Moves down in 30 px steps from y = 10 to y = 900, a drag of 890 px, far past the
        // distance needed to start a refresh.
        for (y in 30..900 step 30) touch(MotionEvent.ACTION_MOVE, y.toFloat())
        touch(MotionEvent.ACTION_UP, 900f)
        assertTrue(view.isRefreshing)
        // The spinner child is found by its class simple name. Its onAnimationEnd is called by
        // reflection with the access check lifted.
        val spinner = (0 until view.childCount).map { view.getChildAt(it) }.first { it.javaClass.simpleName == "CircleImageView" }
        spinner.javaClass.getMethod("onAnimationEnd").apply { isAccessible = true }.invoke(spinner)
    }

    @Test
    fun helpListsShownEntriesRendersAnswerAndShowsEmptyView() {
        // Only entries whose show is 1 are expected on screen, in the server's order.
        val shown = server.data().getAsJsonArray("help").map { it.asJsonObject }.filter { it.get("show").asInt == 1 }
        val screen = questions()
        val list = screen.findViewById<RecyclerView>(R.id.rv_list)
        assertTrue(waitUntil { list.adapter!!.itemCount == shown.size })
        // The test compares the children that are laid out, so every shown entry must fit on
        // screen at once.
        assertEquals(shown.map { it.get("helpTitle").asString }, (0 until list.childCount).map {
            list.getChildAt(it).findViewById<TextView>(R.id.tv_question).text.toString()
        })

        list.getChildAt(0).performClick()
        val open = shadowOf(screen).nextStartedActivity
        val answer = Robolectric.buildActivity(AnswerActivity::class.java, open).setup().get()
        assertEquals(shown[0].get("helpTitle").asString, answer.findViewById<TextView>(R.id.tv_question).text)
        val rendered = answer.findViewById<TextView>(R.id.tv_answer).text as Spanned
        // The markdown in the answer is rendered, so no "#" or "**" markers are left in the text.
        assertTrue(rendered.startsWith("去掉水印") && !rendered.contains("#") && !rendered.contains("**"))
        val bold = rendered.getSpans(0, rendered.length, StyleSpan::class.java).filter { it.style == Typeface.BOLD }
        assertTrue(bold.any { rendered.substring(rendered.getSpanStart(it), rendered.getSpanEnd(it)) == "VIP" })

        val refresh = screen.findViewById<SwipeRefreshLayout>(R.id.srf_refresh)
        // Changes the entry inside the server's own data, so the next refresh drops it and the
        // list shrinks by one.
        shown[0].addProperty("show", 2)
        pull(refresh)
        assertTrue(waitUntil { !refresh.isRefreshing && list.adapter!!.itemCount == shown.size - 1 })

        // Replaces the help array with a one-entry array holding its last element. After the
        // refresh the list shows its empty-state message.
        server.data().add("help", JsonArray().apply { add(server.data().getAsJsonArray("help").last()) })
        pull(refresh)
        assertTrue(waitUntil { texts(list).contains("暂无数据，下拉可刷新") })
        server.failWith(500) // a failed refresh stops the spinner too
        pull(refresh)
        assertTrue(waitUntil { !refresh.isRefreshing })
    }

    private fun feedback(): FeedbackActivity {
        val screen = questions()
        screen.findViewById<View>(R.id.btn_feedback).performClick()
        return Robolectric.buildActivity(FeedbackActivity::class.java, shadowOf(screen).nextStartedActivity).setup().get()
    }

    @Test
    fun feedbackRefusesEmptyAsksForContactThenIsStoredAndThanked() {
        val screen = feedback()
        val submit = screen.findViewById<View>(R.id.btn_submit)
        // An empty form only shows a toast and goes no further.
        assertEquals("请输入反馈内容", toastAfter { submit.performClick() })

        screen.findViewById<EditText>(R.id.et_content).setText("导出的图片太小")
        submit.performClick()
        // Runs the queued tasks so the dialog is showing before its title is read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("重要提示：", findInWindows<TextView>(R.id.tv_content_title)!!.text)
        // Nothing is sent until the dialog's confirm button is clicked.
        assertTrue(server.feedbacks().isEmpty())
        assertEquals("提交成功，感谢您的反馈！", toastAfter { findInWindows<View>(R.id.tv_sure_)!!.performClick() })
        // The server stores the typed text with a fixed prefix in front of it.
        assertEquals("趣证APP：导出的图片太小", server.feedbacks().single()["content"])
        assertTrue(screen.isFinishing)
    }

    @Test
    fun feedbackServerErrorIsShownAndScreenStays() {
        val screen = feedback()
        screen.findViewById<EditText>(R.id.et_content).setText("无法支付")
        // With a contact filled in, the form sends at once, without the dialog seen in the other
        // test.
        screen.findViewById<EditText>(R.id.et_contact_type).setText("qq 10001")
        server.failWith(500)
        val shown = toastAfter { screen.findViewById<View>(R.id.btn_submit).performClick() }
        // The toast must start with the failure prefix and include the status code 500. The toast
        // text also serves as the message if the assertion fails.
        assertTrue(shown, shown!!.startsWith("提交失败：") && shown.contains("500"))
        assertFalse(screen.isFinishing)
        assertTrue(server.feedbacks().isEmpty())
    }
}

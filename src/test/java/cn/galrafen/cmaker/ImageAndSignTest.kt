/*
 * Tests image elements in the editor: picking from the album, working the image handles, drawing a
 * signature, choosing a seal, and BitmapUtils.compressBitmap. Robolectric does not launch the
 * activities started for a result. Each test captures the started intent and either feeds a
 * crafted result back with receiveResult or builds the target activity and passes on its real
 * result. Result code 303 carries a drawn signature's file path, and 304 carries a seal's drawable
 * id as a string.
 */
package cn.galrafen.cmaker

import android.Manifest
import android.app.Activity
import android.content.ContentValues
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.os.SystemClock
import android.provider.MediaStore
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import cn.galrafen.cmaker.ui.edit.EditActivity
import cn.galrafen.cmaker.ui.edit.SignActivity
import cn.galrafen.cmaker.ui.sign.SealSignSelectActivity
import cn.galrafen.cmaker.utils.BitmapUtils
import cn.galrafen.cmaker.view.AdjustImageView
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.time.Duration

/** J7 image part and J11: album pick, image handles, drawn signature and seal, all landing on the canvas. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ImageAndSignTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * initSDK runs on the application before each test, ahead of building any activity.
     */
    @Before
    fun setUp() = (app as CMApplication).initSDK()

    private fun idle(ms: Long = 300) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /**
     * Without an intent argument this opens an empty editor. The idle lets its delayed layout run
     * before the test reads the canvas size.
     */
    private fun editor(intent: Intent = Intent(app, EditActivity::class.java)): EditActivity =
        Robolectric.buildActivity(EditActivity::class.java, intent).setup().get().also { idle() }

    /**
     * Waits 300 ms after the click, less than the 500 ms the editor tests use.
     */
    private fun clickIn(id: Int) { findInWindows<View>(id)!!.performClick(); idle() }

    private fun addOption(edit: EditActivity, option: Int) {
        edit.findViewById<View>(R.id.floatingActionButton).performClick(); idle()
        clickIn(option)
    }

    private fun images(edit: EditActivity) = edit.adjustViewList.filterIsInstance<AdjustImageView>()

    /**
     * The first point is ACTION_DOWN, the last is ACTION_UP and every point between them is
     * ACTION_MOVE. With two points the gesture is a plain down and up.
     */
    private fun gesture(v: View, vararg points: FloatArray) = points.forEachIndexed { i, p ->
        val action = when (i) { 0 -> MotionEvent.ACTION_DOWN; points.size - 1 -> MotionEvent.ACTION_UP; else -> MotionEvent.ACTION_MOVE }
        // Robolectric's clock does not move between these calls unless the looper is idled, so
        // every gesture here takes no time.
        val now = SystemClock.uptimeMillis()
        v.dispatchTouchEvent(MotionEvent.obtain(now, now, action, p[0], p[1], 0))
    }

    /** Opens the album from the editor's floating button (through the permission explanation when asked); returns the intent it started. */
    private fun openAlbum(edit: EditActivity, explained: Boolean): Intent {
        addOption(edit, R.id.tv_add_img)
        if (explained) {
            // While the explanation is showing, nothing has been started for a result yet.
            assertNull(shadowOf(edit).nextStartedActivityForResult)
            clickIn(R.id.tv_sure)
        }
        // The source chooser is an AlertDialog list, and item 0 is the album.
        val picker = ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        picker.listView.performItemClick(null, 0, 0) // 相册
        idle()
        val started = shadowOf(edit).nextStartedActivityForResult
        // The album is opened with ACTION_PICK, and that intent is returned so the test can answer
        // it.
        assertEquals(Intent.ACTION_PICK, started.intent.action)
        return started.intent
    }

    @Test
    fun albumPickAddsImageSavedWithWorkAndRestored() {
        val edit = editor()
        // READ_EXTERNAL_STORAGE and CAMERA are not granted: the explanation comes first, the picker after it
        val pick = openAlbum(edit, true)

        // the album's answer: a picture the test puts in the gallery
        val uri = app.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            ContentValues().apply { put(MediaStore.Images.Media.DISPLAY_NAME, "red.png"); put(MediaStore.Images.Media.MIME_TYPE, "image/png") })!!
        app.contentResolver.openOutputStream(uri)!!.use {
            Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }.compress(Bitmap.CompressFormat.PNG, 100, it)
        }
        // The uri is fed back as the album's answer to the pick intent.
        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, Intent().setData(uri))
        // The picture loads after the result is received, so the test waits until the element
        // appears.
        assertTrue(waitUntil { images(edit).isNotEmpty() })
        idle()
        val image = images(edit).single()
        val bitmap = (image.drawable as BitmapDrawable).bitmap
        assertEquals(300, bitmap.width)
        assertEquals(Color.RED, bitmap.getPixel(150, 100))
        // A newly added image starts out selected.
        assertTrue(image.editStatus)

        // drag it off the centre, then save the work
        gesture(image, floatArrayOf(image.width / 2f, image.height / 2f),
            floatArrayOf(image.width / 2f + 40, image.height / 2f + 30), floatArrayOf(image.width / 2f + 40, image.height / 2f + 30))
        val moved = image.imgConfig
        // For example, at cWidth 1080 the centre rate moves from 0.5 to 0.5 + 40/1080 ≈ 0.537.
        assertEquals(0.5f + 40f / edit.cWidth, moved.centerXRate, 0.001f)
        edit.findViewById<View>(R.id.ll_save).performClick()
        // The last row is read right after the click with no idle, so the save is written before
        // the click returns.
        val row = CMApplication.appDataBase.eleDao().getAll().last()
        assertEquals("", row.remark) // a work without text: My works shows no title
        val saved = JsonParser.parseString(row.config).asJsonObject.getAsJsonArray("imgConfigList").single().asJsonObject
        assertEquals(moved.uri, saved["uri"].asString)
        // The image's uri is a local file path, and the test checks that the file exists.
        assertTrue(File(moved.uri).isFile)

        val reopened = editor(Intent(app, EditActivity::class.java).putExtra("id", row.id).putExtra("is_from_history", true))
        assertTrue(waitUntil { images(reopened).isNotEmpty() })
        idle()
        val restored = images(reopened).single()
        assertEquals(moved.uri, restored.imgConfig.uri)
        assertEquals(moved.centerXRate, restored.imgConfig.centerXRate, 0.001f)
        assertEquals(moved.centerYRate, restored.imgConfig.centerYRate, 0.001f)
        assertEquals(image.translationX, restored.translationX, 1f)
        assertEquals(image.width, restored.width)
        // A restored image is not selected, unlike one that has just been added.
        assertFalse(restored.editStatus)
    }

    @Test
    fun cancelledPickAddsNothingAndHandlesScaleRotateDelete() {
        // With both permissions granted, openAlbum is called with explained set to false.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
        val edit = editor()
        // permissions granted: the picker opens at once
        shadowOf(edit).receiveResult(openAlbum(edit, false), Activity.RESULT_CANCELED, null)
        idle()
        assertTrue(images(edit).isEmpty())

        // a seal through the signature screen gives an image to work the handles on
        addOption(edit, R.id.tv_add_sign)
        val signIntent = shadowOf(edit).nextStartedActivityForResult.intent
        // Answers the signature screen's request directly with code 304 and a seal drawable id,
        // without building SignActivity.
        shadowOf(edit).receiveResult(signIntent, 304, Intent().putExtra("sign_res_id", "${R.drawable.seal_haoshiyou}"))
        assertTrue(waitUntil { images(edit).isNotEmpty() })
        idle()
        val image = images(edit).single()
        val w = image.width.toFloat()
        val h = image.height.toFloat()
        val scale = image.imgConfig.scaleX
        // Records the ratio of scaleX to scaleY, to check below that the handle scales both axes
        // together.
        val ratio = image.imgConfig.scaleX / image.imgConfig.scaleY
        // the bottom-right handle: pulling it outwards along the diagonal scales up, sideways turns it
        gesture(image, floatArrayOf(w - 2, h - 2), floatArrayOf(w - 2 + w / 2, h - 2 + h / 2), floatArrayOf(w - 2 + w / 2, h - 2 + h / 2))
        assertTrue(image.imgConfig.scaleX > scale * 1.3f)
        assertEquals(ratio, image.imgConfig.scaleX / image.imgConfig.scaleY, 0.01f)
        val degree = image.imgConfig.degree
        // Drags the same handle left by the full image width. This turns the image by more than 10
        // degrees, and its rotation follows degree.
        gesture(image, floatArrayOf(image.width - 2f, image.height - 2f), floatArrayOf(image.width - 2f - image.width, image.height - 2f),
            floatArrayOf(image.width - 2f - image.width, image.height - 2f))
        assertTrue(Math.abs(image.imgConfig.degree - degree) > 10)
        assertEquals(image.imgConfig.degree, image.rotation, 0.01f)
        // the top-left handle deletes it
        gesture(image, floatArrayOf(2f, 2f), floatArrayOf(2f, 2f))
        assertTrue(images(edit).isEmpty())
        assertEquals(-1, edit.rlRoot.indexOfChild(image))
    }

    @Test
    fun drawnSignatureIsTransparentPngCroppedToStrokesAndLandsOnCanvas() {
        val edit = editor()
        addOption(edit, R.id.tv_add_sign)
        // A drawn signature uses request code 303, and the pad is told the shorter canvas side
        // through hOrW.
        val signIntent = shadowOf(edit).nextStartedActivityForResult.let { assertEquals(303, it.requestCode); it.intent }
        val hOrW = minOf(edit.cWidth, edit.cHeight)
        assertEquals(hOrW, signIntent.getIntExtra("hOrW", 0))
        val sign = Robolectric.buildActivity(SignActivity::class.java, signIntent).setup().get()
        idle()
        val pad = sign.findViewById<View>(R.id.hwv_sigh)
        // Strokes from (60, 60) to (200, 120) cover a 140×60 box, before the stroke width is
        // added.
        gesture(pad, floatArrayOf(60f, 60f), floatArrayOf(130f, 90f), floatArrayOf(200f, 120f), floatArrayOf(200f, 120f))
        sign.findViewById<View>(R.id.rl_sure).performClick()
        assertEquals(303, shadowOf(sign).resultCode)
        assertTrue(sign.isFinishing)
        val path = shadowOf(sign).resultIntent.getStringExtra("sign_path")!!
        val png = BitmapFactory.decodeFile(path)
        // For example, with hOrW = 760 the stroke is 19 px wide, so the PNG is about 159×79.
        val stroke = maxOf(4f, hOrW / 40f)
        assertEquals(140 + stroke, png.width.toFloat(), 2f)
        assertEquals(60 + stroke, png.height.toFloat(), 2f)
        // Just inside the top-left corner, at half the stroke width plus one pixel, lies the start
        // of the stroke, which is black.
        assertEquals(Color.BLACK, png.getPixel((stroke / 2).toInt() + 1, (stroke / 2).toInt() + 1))
        assertEquals(0, Color.alpha(png.getPixel(png.width - 2, 1))) // outside the strokes: transparent

        // The signature screen's own result intent is passed on to the editor.
        shadowOf(edit).receiveResult(signIntent, 303, shadowOf(sign).resultIntent)
        assertTrue(waitUntil { images(edit).isNotEmpty() })
        idle()
        val image = images(edit).single()
        assertEquals(path, image.imgConfig.uri)
        // The image on the canvas keeps the PNG's full width.
        assertEquals(png.width, (image.drawable as BitmapDrawable).bitmap.width)
        assertEquals(View.VISIBLE, image.visibility)
    }

    @Test
    fun chosenSealLandsOnCanvasAndLastTileOpensSite() {
        val edit = editor()
        addOption(edit, R.id.tv_add_sign)
        val signIntent = shadowOf(edit).nextStartedActivityForResult.intent
        val sign = Robolectric.buildActivity(SignActivity::class.java, signIntent).setup().get()
        sign.findViewById<View>(R.id.rl_seal_design).performClick()
        val sealIntent = shadowOf(sign).nextStartedActivityForResult.intent
        val seals = Robolectric.buildActivity(SealSignSelectActivity::class.java, sealIntent).setup().get()
        idle()
        val list = seals.findViewById<RecyclerView>(R.id.rv_list)
        // Tile 9 starts an ACTION_VIEW intent and leaves the seal screen open.
        list.scrollToPosition(9); idle()
        list.findViewHolderForAdapterPosition(9)!!.itemView.findViewById<View>(R.id.iv_seal).performClick()
        assertEquals(Intent.ACTION_VIEW, shadowOf(seals).nextStartedActivity.action)
        assertFalse(seals.isFinishing)
        list.scrollToPosition(0); idle()
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.iv_seal).performClick()
        // Choosing a real seal finishes the screen with code 304. SignActivity then passes the
        // same code on to the editor.
        assertEquals(304, shadowOf(seals).resultCode)
        assertTrue(seals.isFinishing)

        shadowOf(sign).receiveResult(sealIntent, 304, shadowOf(seals).resultIntent)
        assertEquals(304, shadowOf(sign).resultCode)
        assertTrue(sign.isFinishing)
        shadowOf(edit).receiveResult(signIntent, 304, shadowOf(sign).resultIntent)
        assertTrue(waitUntil { images(edit).isNotEmpty() })
        idle()
        val image = images(edit).single()
        // A seal's uri is the drawable resource id written as a string. Tile 0 gives
        // seal_zuijiananyou.
        assertEquals("${R.drawable.seal_zuijiananyou}", image.imgConfig.uri)
        assertNotNull(image.drawable)
        // The seal is placed centred across the canvas width.
        assertEquals(edit.cWidth / 2f, image.translationX + image.width / 2f, 1f)
    }

    @Test
    fun compressBitmapShrinksOnlyBitmapsOverTheLimit() {
        val small = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)
        // A small bitmap comes back as the same instance.
        assertSame(small, BitmapUtils.compressBitmap(small, 100f))
        val random = java.util.Random(1)
        val big = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888)
        // Random opaque pixels are hard to compress, so the call has to produce a different bitmap
        // for the 400 px image.
        big.setPixels(IntArray(400 * 400) { random.nextInt() or (0xFF shl 24) }, 0, 400, 0, 0, 400, 400)
        val out = BitmapUtils.compressBitmap(big, 60f)
        assertNotSame(big, out)
        // The width stays 400, so the result is not a bitmap scaled down in width.
        assertEquals(400, out.width)
    }
}

/*
 * Exercises the editor's share sheet and the Mine tab's share panel under Robolectric with native
 * graphics, so saved PNGs hold real pixels that can be decoded and compared. editorSheet builds a
 * blank EditActivity, opens the sheet and taps one item. Each test then checks the result: the
 * gallery file and its MediaStore entry, the Room row count, the saveType of the content records
 * sent to the server, the QQ send intent, or WeChat SDK log lines. Dialog views are found through
 * findInWindows, and each click is followed by idling the main looper so posted animations and
 * actions run.
 */
package cn.galrafen.cmaker

import android.Manifest
import android.app.Activity
import android.content.ContentUris
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.widget.TextView
import cmaker.standin.StandInServer
import cn.galrafen.cmaker.ui.edit.EditActivity
import cn.galrafen.cmaker.utils.SpUtils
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
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLog
import java.io.File
import java.time.Duration

/** J9 download and J10 share, from the editor's share sheet and the Mine tab. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class DownloadShareTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var server: StandInServer

    @Before
    fun setUp() {
        server = startServer()
        // The same preconditions the Mine tab needs before MainActivity is built: the flag set and
        // the SDKs initialised.
        SpUtils.put(app, "is_not_show_notice_again", true)
        (app as CMApplication).initSDK()
    }

    @After
    fun tearDown() = stopServer(server)

    /**
     * Advances the main looper clock by ms, running delayed posts; 300 ms covers dialog steps, and
     * 500 ms covers the sheet's 400 ms slide.
     */
    private fun idle(ms: Long = 300) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    private fun clickIn(id: Int, ms: Long = 300) { findInWindows<View>(id)!!.performClick(); idle(ms) }

    /**
     * Gives an empty string while the view is absent, so startsWith checks inside waitUntil return
     * false until the dialog appears.
     */
    private fun text(id: Int) = findInWindows<TextView>(id)?.text?.toString() ?: ""

    /** A blank editor whose share sheet item `item` was tapped (the sheet slides away in 400 ms, then the action runs). */
    private fun editorSheet(item: Int): EditActivity {
        val edit = Robolectric.buildActivity(EditActivity::class.java, Intent(app, EditActivity::class.java)).setup().get()
        idle()
        edit.findViewById<View>(R.id.btn_download).performClick(); idle()
        clickIn(item, 500)
        return edit
    }

    /**
     * Counts sendReq lines logged by the WeChat SDK class; these show how many requests reached
     * the SDK even when it refuses them.
     */
    private fun wxRequests() = ShadowLog.getLogsForTag("MicroMsg.SDK.WXApiImplV10").count { it.msg.startsWith("sendReq") }

    /**
     * The saveType of each content record the server received, in arrival order.
     */
    private fun saveTypes() = server.contents().map { it["saveType"] }

    @Test
    fun downloadWritesPngToGalleryAndMyWorksAndReportsType0() {
        // Row count before the download, so that exactly one new row can be checked.
        val rows = CMApplication.appDataBase.eleDao().getAll().size
        val edit = editorSheet(R.id.iv_download)
        // no storage permission yet: the explanation, then the system request (code 200), here granted
        clickIn(R.id.tv_sure)
        // The permission answer is delivered by hand with request code 200, after granting the
        // permission on the shadow application.
        val request = shadowOf(edit).lastRequestedPermission
        assertEquals(200, request.requestCode)
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        edit.onRequestPermissionsResult(200, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))

        assertTrue(waitUntil { text(R.id.tv_content_title).startsWith("文件保存成功") && saveTypes().isNotEmpty() })
        val dir = File(Environment.getExternalStorageDirectory(), "DCIM/CMaker")
        // single() fails unless the download left exactly one file in the folder.
        val png = dir.listFiles()!!.single()
        // The name is 13 digits followed by .png.
        assertTrue(png.name.matches(Regex("\\d{13}\\.png")))
        assertTrue(text(R.id.tv_content01).endsWith("DCIM/CMaker/" + png.name))
        val bitmap = BitmapFactory.decodeFile(png.path)
        // The file is the full canvas, cWidth by cHeight.
        assertEquals(edit.cWidth, bitmap.width)
        assertEquals(edit.cHeight, bitmap.height)

        // the gallery entry holds the same picture
        val entry = edit.contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, arrayOf(MediaStore.Images.Media._ID),
            MediaStore.Images.Media.DISPLAY_NAME + "=?", arrayOf(png.name), null)!!.use { assertTrue(it.moveToFirst()); it.getLong(0) }
        val stored = BitmapFactory.decodeStream(edit.contentResolver.openInputStream(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, entry)))
        assertTrue(stored.sameAs(bitmap))
        assertEquals(rows + 1, CMApplication.appDataBase.eleDao().getAll().size)
        assertEquals(listOf("0"), saveTypes())

        clickIn(R.id.tv_sure) // close "saved": no free count, so nothing is spent and the editor stays
        assertEquals(0, SpUtils.getInt(app, "remain_count", 0))
        assertFalse(edit.isFinishing)
    }

    @Test
    fun freeCountIsSpentOnlyWhenTheWatermarkIsRemoved() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        SpUtils.put(app, "remain_count", 2)
        // The cancel button keeps the watermark and both counts. The confirm button removes the
        // watermark, and one count is spent when the "saved" dialog is closed, which also finishes
        // the editor.
        for ((choice, left) in listOf(R.id.tv_cancel to 2, R.id.tv_sure_ to 1)) {
            val edit = editorSheet(R.id.iv_download)
            assertEquals("剩余免费下载次数：2次", text(R.id.tv_content01))
            val qr = edit.qrImg!!
            clickIn(choice)
            assertTrue(waitUntil { text(R.id.tv_content_title).startsWith("文件保存成功") })
            val removed = choice == R.id.tv_sure_
            // indexOfChild returns -1 once qr is no longer a child of rlRoot.
            assertEquals(removed, edit.rlRoot.indexOfChild(qr) == -1)
            clickIn(R.id.tv_sure)
            assertEquals(left, SpUtils.getInt(app, "remain_count", 0))
            assertEquals(removed, edit.isFinishing)
        }
    }

    @Test
    fun qqShareHandsTheWrittenImageToQqAndReportsType3() {
        val edit = editorSheet(R.id.iv_qq)
        // The QQ share is an ACTION_SEND started for a result, with the written file's URI in
        // EXTRA_STREAM.
        val send = shadowOf(edit).nextStartedActivityForResult
        assertEquals(Intent.ACTION_SEND, send.intent.action)
        val file = File(send.intent.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!.path!!)
        val bitmap = BitmapFactory.decodeFile(file.path)
        assertEquals(edit.cWidth, bitmap.width)
        assertTrue(waitUntil { saveTypes() == listOf("3") })
        // QQ's answer comes back through the editor to the QQ object
        shadowOf(edit).receiveResult(send.intent, Activity.RESULT_OK, null)
        assertTrue(ShadowLog.getLogsForTag("qqShare").any { it.msg == "onComplete" })
    }

    @Test
    fun weChatSharesReportTypes1And2() {
        editorSheet(R.id.iv_wx)
        assertTrue(waitUntil { saveTypes() == listOf("1") })
        editorSheet(R.id.iv_friends)
        assertTrue(waitUntil { saveTypes() == listOf("1", "2") })
        assertEquals(2, wxRequests()) // both requests reached the WeChat SDK (it refuses them: no WeChat app here)
    }

    @Test
    fun mineShareAppSendsTheAppLinkToQqAndWeChat() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        main.navView.selectedItemId = R.id.navigation_notifications
        idle()
        main.findViewById<View>(R.id.ckv_share).performClick(); idle()
        clickIn(R.id.iv_qq, 500)
        val send = shadowOf(main).nextStartedActivityForResult
        assertEquals(Intent.ACTION_SEND, send.intent.action)
        // The shared text ends with the app's page link.
        assertTrue(send.intent.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith("http://www.share-page.example/official/index.html"))
        main.findViewById<View>(R.id.ckv_share).performClick(); idle()
        clickIn(R.id.iv_wx, 500)
        // Only the WeChat tap in this test reaches the SDK, so exactly one request is logged.
        assertEquals(1, wxRequests())
    }
}

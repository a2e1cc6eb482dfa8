/*
 * Robolectric test of MyOpusActivity's list of saved works, fed directly through the DAO on
 * CMApplication.appDataBase. The test writes two thumbnail files with FileUtils, inserts two rows,
 * and makes the activity read the table again by pausing and resuming it. It then checks the row
 * text and waits for Glide to load both thumbnails. Finally it deletes the rows through their
 * buttons and expects the empty message once the table is empty.
 */
package cn.galrafen.cmaker

import android.graphics.Bitmap
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.galrafen.cmaker.data.database.ElementInfo
import cn.galrafen.cmaker.ui.about.myopts.MyOpusActivity
import cn.galrafen.cmaker.utils.FileUtils
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/** My works: the rows of the works table, their thumbnails, delete, the empty view. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MyOpusTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * A getter, so it reads the database from CMApplication on each use instead of capturing it
     * when the test object is built.
     */
    private val dao get() = CMApplication.appDataBase.eleDao()

    /**
     * Collects the text of every shown TextView under the view, depth first. Hidden views are
     * skipped, so an empty message set to GONE does not count.
     */
    private fun shownTexts(v: View): List<String> = when (v) {
        is TextView -> if (v.isShown) listOf(v.text.toString()) else emptyList()
        is ViewGroup -> (0 until v.childCount).flatMap { shownTexts(v.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * The message is searched for only among the list's own descendants, so it must be drawn
     * inside the RecyclerView and not as a sibling view.
     */
    private fun emptyShown(list: RecyclerView) = "还没有作品，快去制作一张证书吧" in shownTexts(list)

    @Test
    fun listShowsRowsWithThumbnailsAndDeleteEmptiesItIntoTheEmptyView() {
        val controller = Robolectric.buildActivity(MyOpusActivity::class.java).setup()
        val opus = controller.get()
        val list = opus.findViewById<RecyclerView>(R.id.rv_list)
        shadowOf(Looper.getMainLooper()).idle()
        // A fresh database has no rows, so the empty message is all the list shows.
        assertTrue(emptyShown(list))

        // a saved work keeps its thumbnail path; a row without one falls back to the download
        // DCIM/CMaker/<update time>.png that FileUtils type 3 writes
        val bitmap = Bitmap.createBitmap(200, 141, Bitmap.Config.ARGB_8888).apply { eraseColor(0xFF8899AA.toInt()) }
        val thumb = FileUtils.getInstance().bitmapToFile(app, bitmap, "1700000000000.png", 2)
        FileUtils.getInstance().bitmapToFile(app, bitmap, "1700000001000.png", 3)
        // The remark is stored with spaces, and the row is expected to show it with the spaces
        // removed.
        dao.insertAll(ElementInfo().apply { remark = "三 好 学 生"; updateTime = "1700000000000"; cachedUri = thumb.path })
        dao.insertAll(ElementInfo().apply { remark = "优秀员工"; updateTime = "1700000001000" })
        controller.pause().resume() // back from the editor: the list is read again
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(2, list.adapter!!.itemCount)
        assertEquals("三好学生", list.getChildAt(0).findViewById<TextView>(R.id.tv_main).text.toString())
        val thumbs = (0..1).map { list.getChildAt(it).findViewById<ImageView>(R.id.iv_certificate) }
        // Glide decodes off the main thread, so waitUntil polls until both image views hold a
        // GlideBitmapDrawable, one loaded from each file.
        assertTrue(waitUntil { thumbs.all { it.drawable is GlideBitmapDrawable } })
        screenshot("my-works", opus.window.decorView)

        // Deleting the first row removes it from both the table and the adapter. This leaves the
        // second row at position 0 and the empty message hidden.
        list.getChildAt(0).findViewById<View>(R.id.btn_delete).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("优秀员工"), dao.getAll().map { it.remark })
        assertEquals(1, list.adapter!!.itemCount)
        assertEquals("优秀员工", list.getChildAt(0).findViewById<TextView>(R.id.tv_main).text.toString())
        assertTrue(!emptyShown(list))

        // Deleting the last row empties the table and brings the empty message back.
        list.getChildAt(0).findViewById<View>(R.id.btn_delete).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(0, dao.getAll().size)
        assertTrue(emptyShown(list))

        opus.findViewById<ViewGroup>(R.id.ctv_title).getChildAt(0).performClick() // the title's back
        assertTrue(opus.isFinishing)
    }
}

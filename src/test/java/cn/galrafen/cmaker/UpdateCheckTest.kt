/*
 * Robolectric tests of update checks against the server from startServer. They cover the manual
 * check from the Mine tab, a failing server, a newer version whose APK is downloaded and offered
 * for install, and the time rule that skips the automatic check. setUp stores consent so that
 * MainActivity goes straight to its check. Results are read from the custom toast's text, the
 * loading dialog, SpUtils keys and the install intent.
 */
package cn.galrafen.cmaker

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.TextView
import cmaker.standin.StandInServer
import cn.galrafen.cmaker.utils.SpUtils
import org.junit.After
import org.junit.Assert.assertArrayEquals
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
import org.robolectric.shadows.ShadowToast
import java.io.File

/** J3: MainActivity's automatic check (every 2 days unless forced) and the Mine tab's manual check. */
@RunWith(RobolectricTestRunner::class)
class UpdateCheckTest {
    private lateinit var server: StandInServer
    private val context: Context = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        server = startServer()
        SpUtils.put(context, "is_not_show_notice_again", true)
    }

    @After
    fun tearDown() = stopServer(server)

    /**
     * The toast uses a custom view, so its message is read from the tv_remind TextView; the result
     * is null while there is no toast.
     */
    private fun remind(): String? =
        ShadowToast.getLatestToast()?.view?.findViewById<TextView>(R.id.tv_remind)?.text?.toString()

    private fun manualCheck(): MainActivity {
        // A check time of now keeps MainActivity's automatic check from running, so only the click
        // below performs a check.
        SpUtils.put(context, "sp_lasted_check_update_time", System.currentTimeMillis())
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        main.findViewById<View>(R.id.ckv_check_update).performClick()
        // The loading dialog must show as soon as the row is clicked, and close once the reply is
        // handled.
        assertTrue(main.loadingDialog!!.isShowing)
        return main
    }

    @Test
    fun manualCheckWithoutNewerVersionSaysLatest() {
        val main = manualCheck()
        assertTrue(waitUntil { remind() == "当前已是最新版本！" })
        assertFalse(main.loadingDialog!!.isShowing)
    }

    @Test
    fun failedManualCheckShowsWhyAndClosesLoading() {
        // The server answers with status 500, and the toast is expected to include that code.
        server.failWith(500)
        val main = manualCheck()
        assertTrue(waitUntil { remind()?.contains("500") == true })
        assertFalse(main.loadingDialog!!.isShowing)
    }

    @Test
    fun newerVersionDownloadsTheApk() {
        // Raising newVersionCode in the served data to 102 makes the reply report a newer version.
        // With no check time stored, the automatic check runs when MainActivity starts.
        server.data().getAsJsonObject("version").addProperty("newVersionCode", 102)
        Robolectric.buildActivity(MainActivity::class.java).setup()
        val apk = File(context.externalCacheDir, context.getString(R.string.app_name) + ".apk")
        var install: Intent? = null
        // The install intent is started from the application context, so it is read from the
        // application's shadow rather than an activity's.
        assertTrue(waitUntil { install = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity; install != null })
        assertEquals(Uri.fromFile(apk), install!!.data)
        val served = java.net.URL(server.url() + "/apk/cmaker.apk").readBytes()
        // The saved file must match byte for byte what the server serves at /apk/cmaker.apk,
        // fetched here over a separate connection.
        assertArrayEquals(served, apk.readBytes())
        assertTrue(SpUtils.getLong(context, "sp_lasted_check_update_time", 0L) > 0)
    }

    @Test
    fun recentCheckSkipsAutomaticCheckUnlessForced() {
        // One hour ago falls inside the 2-day window, so no automatic check should record
        // sp_lasttime_check_update within 1.5 s.
        SpUtils.put(context, "sp_lasted_check_update_time", System.currentTimeMillis() - 60 * 60 * 1000)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertFalse(waitUntil(1500) { SpUtils.getLong(context, "sp_lasttime_check_update", 0L) > 0 })
        // With sp_is_force_update set to 1, calling checkUpdate directly runs the check despite
        // the recent time.
        SpUtils.put(context, "sp_is_force_update", 1)
        main.checkUpdate(true, false)
        assertTrue(waitUntil { SpUtils.getLong(context, "sp_lasttime_check_update", 0L) > 0 })
    }
}

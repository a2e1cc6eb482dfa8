/*
 * Robolectric tests that walk from the Mine tab into SettingActivity and its rows, check the two
 * lists of personal-data uses and SDKs, and drive H5Activity's WebView through its client
 * callbacks. setUp starts the server and routes RxJava's computation scheduler to a TestScheduler,
 * so H5Activity's timer moves only when the test advances that clock. tearDown resets the Rx hooks
 * before stopping the server, so later tests get real schedulers again. Started screens are read
 * from the activity shadow's intent queue, and popups are found with findInWindows.
 */
package cn.galrafen.cmaker

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cmaker.standin.StandInServer
import cn.galrafen.cmaker.ui.about.AboutUsActivity
import cn.galrafen.cmaker.ui.about.H5Activity
import cn.galrafen.cmaker.ui.about.SettingActivity
import cn.galrafen.cmaker.ui.about.SettingPersonalInfoGetActivity
import cn.galrafen.cmaker.ui.about.SettingThirdSDKActivity
import cn.galrafen.cmaker.utils.SpUtils
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.util.concurrent.TimeUnit

/** J15 settings screens (Mine -> SettingActivity and its rows) and J18 H5Activity. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SettingsAndWebTest {
    private lateinit var server: StandInServer
    private val context: Context = RuntimeEnvironment.getApplication()
    private val looper get() = shadowOf(Looper.getMainLooper())
    /** H5Activity's 10 s load timer runs on the computation scheduler: this clock drives it. */
    private val clock = TestScheduler()

    @Before
    fun setUp() {
        server = startServer()
        // The handler is consulted each time the computation scheduler is requested, so it has to
        // be in place before any activity is built.
        RxJavaPlugins.setComputationSchedulerHandler { clock }
    }

    @After
    fun tearDown() {
        // Resetting removes the clock hook, so no other test inherits the TestScheduler.
        RxJavaPlugins.reset()
        stopServer(server)
    }

    @Test
    fun mineOpensSettingsWhoseRowsOpenTheirScreensAndPages() {
        // Stored consent and a check time of now let MainActivity open with neither the popup nor
        // an update check.
        SpUtils.put(context, "is_not_show_notice_again", true)
        SpUtils.put(context, "sp_lasted_check_update_time", System.currentTimeMillis())
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        looper.idle()
        // This Mine-tab row opens SettingActivity, and its intent is then used to build that
        // activity.
        main.findViewById<View>(R.id.ckv_about_us).performClick()
        val toSetting = shadowOf(main).nextStartedActivity
        assertEquals(SettingActivity::class.java.name, toSetting.component!!.className)
        val setting = Robolectric.buildActivity(SettingActivity::class.java, toSetting).setup().get()
        looper.idle()
        screenshot("settings", setting.window.decorView)

        // Clicks a row on the settings screen, runs the posted work and pops the next started
        // intent; it returns null when the click started nothing.
        fun open(id: Int): Intent? {
            setting.findViewById<View>(id).performClick()
            looper.idle()
            return shadowOf(setting).nextStartedActivity
        }
        val about = open(R.id.ckv_about_us)
        assertEquals(AboutUsActivity::class.java.name, about!!.component!!.className)
        // Building AboutUsActivity from its intent checks only that it sets up without throwing.
        Robolectric.buildActivity(AboutUsActivity::class.java, about).setup()
        assertEquals(SettingPersonalInfoGetActivity::class.java.name, open(R.id.ckv_person_info)!!.component!!.className)
        assertEquals(SettingThirdSDKActivity::class.java.name, open(R.id.ckv_sdk)!!.component!!.className)

        // Each pass reopens the privacy popup, because clicking a link closes it, as shown by the
        // link view being gone from every window afterwards.
        for ((link, page) in listOf(R.id.tv_user_protocol to "user_protocol", R.id.tv_private_protocol to "private_protocol")) {
            // The privacy row starts no activity; instead it shows a popup holding the two links.
            assertNull(open(R.id.ckv_secret))
            findInWindows<View>(link)!!.performClick()
            looper.idle()
            assertNull(findInWindows<View>(link))
            val h5 = shadowOf(setting).nextStartedActivity
            assertEquals(H5Activity::class.java.name, h5.component!!.className)
            assertEquals("file:///android_asset/web/$page.html", h5.getStringExtra("url"))
        }
    }

    @Test
    fun personalInfoAndSdkListsShowTheirRows() {
        // Each screen must hold 4 rows, and the first row's text in the given view is checked.
        // childCount > 0 shows that rows were actually laid out and not just counted by the
        // adapter.
        for ((screen, textId, first) in listOf(
            Triple(SettingPersonalInfoGetActivity::class.java, R.id.tv_scenes, "注册登录（微信）"),
            Triple(SettingThirdSDKActivity::class.java, R.id.tv_name, "TalkingData SDK"))) {
            val activity = Robolectric.buildActivity(screen).setup().get()
            looper.idle()
            val list = activity.findViewById<RecyclerView>(R.id.rv_list)
            assertEquals(4, list.adapter!!.itemCount)
            assertTrue(list.childCount > 0)
            assertEquals(first, list.getChildAt(0).findViewById<TextView>(textId).text.toString())
        }
    }

    /**
     * Starts H5Activity with a url and a title extra, then returns it together with its WebView.
     */
    private fun openPage(url: String): Pair<H5Activity, WebView> {
        val intent = Intent(context, H5Activity::class.java).putExtra("url", url).putExtra("title", "使用教程")
        val h5 = Robolectric.buildActivity(H5Activity::class.java, intent).setup().get()
        looper.idle()
        return h5 to h5.findViewById(R.id.wv_view)
    }

    /**
     * Returns whether the error layout is visible, and asserts that this is the case exactly when
     * the WebView is GONE.
     */
    private fun errorShown(h5: H5Activity, web: WebView): Boolean {
        val error = h5.findViewById<View>(R.id.ll_error).visibility == View.VISIBLE
        assertEquals(error, web.visibility == View.GONE)
        return error
    }

    @Test
    fun loadsTheGivenBundledPage() {
        val url = "file:///android_asset/web/quzheng.html"
        val (h5, web) = openPage(url)
        assertEquals(url, shadowOf(web).lastLoadedUrl)
        // Neither file-URL cross-access setting may be on, and mixed content must be refused.
        assertFalse(web.settings.allowUniversalAccessFromFileURLs || web.settings.allowFileAccessFromFileURLs)
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.settings.mixedContentMode)
        // Opening the asset confirms the page is bundled, since open throws for a missing asset.
        context.assets.open(Uri.parse(url).path!!.removePrefix("/android_asset/")).close()

        val client = shadowOf(web).webViewClient
        // The shadow WebView does not drive its client, so the test calls onPageStarted and
        // onPageFinished itself; the loading dialog must show between the two.
        client.onPageStarted(web, url, null)
        looper.idle()
        assertTrue(h5.loadingDialog!!.isShowing)
        client.onPageFinished(web, url)
        looper.idle()
        assertFalse(h5.loadingDialog!!.isShowing)
        assertFalse(errorShown(h5, web))
        // (The shadow WebView keeps getProgress() at 0, so the 10 s timer is tried only on a stalled load below.)
    }

    @Test
    fun failedOrStalledLoadShowsTheErrorLayout() {
        // This page is not bundled, and its errors are delivered by hand below.
        val url = "file:///android_asset/web/missing.html"
        val (h5, web) = openPage(url)
        val client = shadowOf(web).webViewClient
        client.onPageStarted(web, url, null)
        looper.idle()
        assertFalse(errorShown(h5, web))
        // Builds a minimal request and error for onReceivedError; only isForMainFrame differs
        // between the calls.
        fun fail(mainFrame: Boolean) = client.onReceivedError(web, object : WebResourceRequest {
            override fun getUrl() = Uri.parse(url)
            override fun isForMainFrame() = mainFrame
            override fun isRedirect() = false
            override fun hasGesture() = false
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }, object : WebResourceError() {
            override fun getErrorCode() = android.webkit.WebViewClient.ERROR_FILE_NOT_FOUND
            override fun getDescription() = "net::ERR_FILE_NOT_FOUND"
        })
        fail(false) // a failed image or script leaves the page shown
        assertFalse(errorShown(h5, web))
        // A failure of the main frame hides the WebView and shows the error layout.
        fail(true)
        assertTrue(errorShown(h5, web))

        // A page that starts again but never gets past 50 % is given up after 10 s.
        client.onPageStarted(web, url, null)
        looper.idle()
        assertFalse(errorShown(h5, web))
        // Advancing the hooked clock fires the timer, and idling runs what it posted to the main
        // thread. Because the shadow's progress stays at 0, the load is treated as stalled.
        clock.advanceTimeBy(10, TimeUnit.SECONDS)
        looper.idle()
        assertTrue(errorShown(h5, web))
    }
}

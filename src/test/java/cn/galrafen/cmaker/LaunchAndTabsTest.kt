/*
 * Robolectric tests that drive the app's launch and main screen: WelcomeActivity when its server
 * cannot be reached, the consent popup on MainActivity, the bottom navigation, and the home tab's
 * banner and buttons. Each test gets a fresh StandInServer from startServer in setUp, stopped in
 * tearDown. Each test also clears the CMApplication SDK statics, so consent state from one test
 * cannot carry into the next. Results are read from SpUtils keys, from intents recorded by
 * activity shadows and from views found across all windows with findInWindows. The main looper is
 * idled after each action so posted work runs before the checks.
 */
package cn.galrafen.cmaker

import android.content.Context
import android.content.Intent
import android.os.Looper
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import androidx.viewpager2.widget.ViewPager2
import cmaker.standin.StandInServer
import cn.galrafen.cmaker.ui.about.H5Activity
import cn.galrafen.cmaker.ui.about.MineFragment
import cn.galrafen.cmaker.ui.about.myopts.MyOpusActivity
import cn.galrafen.cmaker.ui.edit.EditActivity
import cn.galrafen.cmaker.ui.home.HomeFragment
import cn.galrafen.cmaker.ui.home.MainFragment
import cn.galrafen.cmaker.utils.SpUtils
import com.zhouwei.mzbanner.MZBannerView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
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
import java.time.Duration

/** J1 with the server down, J2 consent, J4 tabs, J5 home tab. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class LaunchAndTabsTest {
    /**
     * Assigned in setUp before every test; one test stops it early so the app finds nothing
     * listening.
     */
    private lateinit var server: StandInServer
    private val context: Context = RuntimeEnvironment.getApplication()
    /**
     * A getter, so each use fetches the shadow of the main looper rather than holding one.
     */
    private val looper get() = shadowOf(Looper.getMainLooper())

    @Before
    fun setUp() {
        server = startServer()
        // The SDK objects are process-wide statics: start each test without them.
        sdk("wxapi", null)
        sdk("mTencent", null)
    }

    @After
    fun tearDown() = stopServer(server)

    /**
     * Reads, and optionally writes, a public static field of CMApplication by reflection. The Unit
     * default marks a pure read, so passing null really clears the field: sdk("wxapi") returns the
     * current value, while sdk("wxapi", null) sets it to null and then returns null.
     */
    private fun sdk(name: String, value: Any? = Unit): Any? {
        val field = CMApplication::class.java.getField(name)
        if (value != Unit) field.set(null, value)
        return field.get(null)
    }

    /**
     * Pops the next intent started from the activity, asserts that it targets H5Activity and
     * returns its "url" extra. nextStartedActivity consumes the intent, so two calls in a row
     * check two separate starts in order.
     */
    private fun startedPage(from: android.app.Activity): String? {
        val next = shadowOf(from).nextStartedActivity
        assertEquals(H5Activity::class.java.name, next.component!!.className)
        return next.getStringExtra("url")
    }

    @Test
    fun serverDownLeavesDefaultSettingsAndMainStillFollows() {
        server.stop() // cmaker.server still names its port, now closed
        val welcome = Robolectric.buildActivity(WelcomeActivity::class.java).setup().get()
        var next: Intent? = null
        // Polls for up to 4 s, letting background threads and the main looper run, until
        // WelcomeActivity starts its next screen; the captured intent is then used to build
        // MainActivity.
        assertTrue(waitUntil(4000) { next = shadowOf(welcome).nextStartedActivity; next != null })
        // These checks pass only if no false is_charge and no VIP_PRICE were stored, since the
        // defaults passed here are what comes back.
        assertTrue(SpUtils.getBoolean(context, "is_charge", true))
        assertEquals("unset", SpUtils.getString(context, "VIP_PRICE", "unset"))
        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        looper.idle()
        // MainActivity must stay open even though no server settings were stored.
        assertFalse(main.isFinishing)
    }

    @Test
    fun firstLaunchAsksConsentWhoseLinksOpenPagesAndAcceptSetsUpSdkAndChecksUpdate() {
        // No consent flag is stored yet, so MainActivity shows its consent popup in a separate
        // window.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        looper.idle()
        // Every window root is passed so that the popup is drawn over the activity in the image.
        screenshot("consent", *android.view.WindowManagerGlobal.getInstance().windowViews.toTypedArray())
        val protocol = findInWindows<TextView>(R.id.tv_protocol)!!
        val text = protocol.text as Spanned
        // Sorting by start offset puts the spans in reading order, so links[0] and links[1] match
        // the two titles asserted next.
        val links = text.getSpans(0, text.length, ClickableSpan::class.java).sortedBy { text.getSpanStart(it) }
        assertEquals(listOf("《用户服务协议》", "《隐私政策》"),
            links.map { text.subSequence(text.getSpanStart(it), text.getSpanEnd(it)).toString() })
        links[0].onClick(protocol)
        assertEquals("file:///android_asset/web/user_protocol.html", startedPage(main))
        links[1].onClick(protocol)
        assertEquals("file:///android_asset/web/private_protocol.html", startedPage(main))

        assertNull(sdk("wxapi"))
        // Accepting stores the consent flag, creates both SDK objects and closes the popup. It
        // also starts an update check, whose time reaches sp_lasttime_check_update once the
        // background request finishes.
        findInWindows<View>(R.id.tv_sure)!!.performClick()
        assertTrue(SpUtils.getBoolean(context, "is_not_show_notice_again", false))
        assertNotNull(sdk("wxapi"))
        assertNotNull(sdk("mTencent"))
        assertNull(findInWindows<View>(R.id.tv_sure))
        assertTrue(waitUntil { SpUtils.getLong(context, "sp_lasttime_check_update", 0L) > 0 })
    }

    @Test
    fun refusingConsentClosesMain() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        looper.idle()
        // Refusing finishes MainActivity without storing the consent flag or creating any SDK
        // object.
        findInWindows<View>(R.id.tv_exit)!!.performClick()
        assertTrue(main.isFinishing)
        assertFalse(SpUtils.getBoolean(context, "is_not_show_notice_again", false))
        assertNull(sdk("wxapi"))
    }

    @Test
    fun laterLaunchSetsUpSdkWithoutAsking() {
        // With consent already stored, running CMApplication.onCreate again creates the SDK
        // objects up front, and MainActivity then shows no popup.
        SpUtils.put(context, "is_not_show_notice_again", true)
        (context as CMApplication).onCreate() // the next start of the app process
        assertNotNull(sdk("wxapi"))
        assertNotNull(sdk("mTencent"))
        Robolectric.buildActivity(MainActivity::class.java).setup()
        looper.idle()
        assertNull(findInWindows<View>(R.id.tv_sure))
    }

    /**
     * Builds a resumed MainActivity for a returning user. Consent is stored, and the last-check
     * time is set to now, which UpdateCheckTest shows makes MainActivity skip its automatic update
     * check.
     */
    private fun consentedMain(): org.robolectric.android.controller.ActivityController<MainActivity> {
        SpUtils.put(context, "is_not_show_notice_again", true)
        SpUtils.put(context, "sp_lasted_check_update_time", System.currentTimeMillis())
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        looper.idle()
        return controller
    }

    /**
     * FragmentStateAdapter tags each page's fragment "f" followed by its item id; this lookup
     * relies on ids equalling positions. The fragment must also be resumed, which means it is
     * actually on screen.
     */
    private fun shownTab(main: MainActivity): androidx.fragment.app.Fragment {
        val pager = main.findViewById<ViewPager2>(R.id.vp_container)
        val fragment = main.supportFragmentManager.findFragmentByTag("f${pager.currentItem}")!!
        assertTrue(fragment.isResumed)
        return fragment
    }

    @Test
    fun bottomNavigationSwitchesTabs() {
        val main = consentedMain().get()
        assertTrue(shownTab(main) is MainFragment)
        // Setting selectedItemId goes through the navigation listener as a tap would; idling lets
        // the pager switch and the new fragment reach resumed.
        main.navView.selectedItemId = R.id.navigation_dashboard
        looper.idle()
        assertTrue(shownTab(main) is HomeFragment)
        main.navView.selectedItemId = R.id.navigation_notifications
        looper.idle()
        assertTrue(shownTab(main) is MineFragment)
        main.navView.selectedItemId = R.id.navigation_home
        looper.idle()
        assertTrue(shownTab(main) is MainFragment)
    }

    @Test
    fun homeTabBannerRunsWhileResumedAndButtonsOpenTheirScreens() {
        val controller = consentedMain()
        val main = controller.get()
        // The first child of MZBannerView is the ViewPager that actually pages, and its adapter
        // holds the three banner pages.
        val banner = main.findViewById<MZBannerView<Int>>(R.id.banner).getChildAt(0) as ViewPager
        assertEquals(3, banner.adapter!!.count)
        assertEquals(0, banner.currentItem)
        // 3100 ms is enough for exactly one automatic turn, moving page 0 to 1 but not on to 2.
        looper.idleFor(Duration.ofMillis(3100))
        assertEquals(1, banner.currentItem)
        screenshot("home-tab", main.window.decorView)
        // While paused the banner must not move, although 10 s would otherwise cover several
        // turns.
        controller.pause()
        looper.idleFor(Duration.ofSeconds(10))
        assertEquals(1, banner.currentItem)
        controller.resume()
        // After resume the timer runs again, and one more turn gives page 2.
        looper.idleFor(Duration.ofMillis(3100))
        assertEquals(2, banner.currentItem)

        // Both the add icon and the custom button must open EditActivity with no extras at all.
        for (id in listOf(R.id.iv_add, R.id.btn_custom)) {
            main.findViewById<View>(id).performClick()
            val edit = shadowOf(main).nextStartedActivity
            assertEquals(EditActivity::class.java.name, edit.component!!.className)
            assertNull(edit.extras)
        }
        main.findViewById<View>(R.id.btn_my_opus).performClick()
        assertEquals(MyOpusActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        main.findViewById<View>(R.id.btn_help).performClick()
        assertEquals("file:///android_asset/web/quzheng.html", startedPage(main))
        // The template button starts no activity; it switches the bottom navigation to the
        // dashboard tab, whose fragment is HomeFragment.
        main.findViewById<View>(R.id.btn_template).performClick()
        looper.idle()
        assertEquals(R.id.navigation_dashboard, main.navView.selectedItemId)
        assertTrue(shownTab(main) is HomeFragment)
    }
}

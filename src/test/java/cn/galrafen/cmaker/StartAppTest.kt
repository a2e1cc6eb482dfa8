/*
 * One Robolectric test of a normal launch with the server from startServer reachable.
 * WelcomeActivity stores a device uuid and the server's settings, then starts MainActivity, which
 * the test builds from that intent. The screenshot passes every window root, so popups appear in
 * the image too.
 */
package cn.galrafen.cmaker

import android.content.Context
import android.os.Looper
import cmaker.standin.StandInServer
import cn.galrafen.cmaker.utils.SpUtils
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import android.view.WindowManagerGlobal

/**
 * The start: the stand-in server runs, the app points at it, WelcomeActivity launches, opens
 * MainActivity after 2 s, and the screen is written to target/start-main.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartAppTest {
    private lateinit var server: StandInServer
    private val context: Context = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        server = startServer()
    }

    @After
    fun tearDown() = stopServer(server)

    @Test
    fun launchStoresUuidAndSettingsThenOpensMain() {
        val welcome = Robolectric.buildActivity(WelcomeActivity::class.java).setup().get()
        // The default given here comes back only if no uuid was stored, so any other value means
        // WelcomeActivity saved one.
        assertNotEquals("uuid_00000_0000", SpUtils.getString(context, "sp_phone_uuid", "uuid_00000_0000"))
        // The settings arrive from a background request, so waitUntil polls. is_charge is read
        // with a default of false, so true must come from the server reply.
        assertTrue(waitUntil { SpUtils.getString(context, "VIP_PRICE", "").isNotEmpty() })
        assertTrue(SpUtils.getBoolean(context, "is_charge", false))

        var next: android.content.Intent? = null
        // 4 s leaves room for WelcomeActivity's delay before it starts MainActivity.
        assertTrue(waitUntil(4000) { next = shadowOf(welcome).nextStartedActivity; next != null })
        assertEquals(MainActivity::class.java.name, next!!.component!!.className)

        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val roots = WindowManagerGlobal.getInstance().windowViews
        screenshot("start-main", *roots.toTypedArray())
        // The menu's three items are the tabs that LaunchAndTabsTest switches between.
        assertEquals(3, main.navView.menu.size())
    }
}

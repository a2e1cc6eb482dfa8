/*
 * Drives the account and VIP screens under Robolectric against a local server that is started
 * before each test and stopped after it. Tests sign a user in by calling wxLogin directly and
 * writing the same keys into SpUtils. They then build MainActivity's Mine tab, SettingActivity,
 * ChargeForProActivity or EditActivity and click their views. Results are checked in three places:
 * on-screen and toast text, the preference values, and the server's stored users, pay records and
 * coupons. Within a test, preferences and server data carry over, so each step writes the
 * preference state it needs before building the activity that reads it.
 */
package cn.galrafen.cmaker

import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cmaker.standin.StandInServer
import cn.galrafen.cmaker.data.net.ApiFactory
import cn.galrafen.cmaker.ui.about.MineFragment
import cn.galrafen.cmaker.ui.about.SettingActivity
import cn.galrafen.cmaker.ui.about.charge.ChargeChannelActivity
import cn.galrafen.cmaker.ui.about.charge.ChargeForProActivity
import cn.galrafen.cmaker.ui.edit.EditActivity
import cn.galrafen.cmaker.utils.SpUtils
import cn.galrafen.cmaker.wxapi.WXEntryActivity
import com.google.gson.JsonParser
import com.tencent.mm.opensdk.modelmsg.SendAuth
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
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Date

/** J12 WeChat login and the Mine tab, J15 logout/logoff, J16 buying VIP (and the editor's return), J17 codes. */
@RunWith(RobolectricTestRunner::class)
class AccountAndVipTest {
    private lateinit var server: StandInServer
    private val context: Context = RuntimeEnvironment.getApplication()
    /**
     * Milliseconds in a day, since VIP expiry is kept as epoch milliseconds; for example, now + 3
     * * day is three days ahead.
     */
    private val day = 24L * 3600 * 1000
    /**
     * The server's expiredTime format, to the second, used to compare a local expiry in
     * milliseconds with the value the server stored.
     */
    private val stamp = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")

    @Before
    fun setUp() {
        server = startServer()
        resetEventBus()
    }

    @After
    fun tearDown() = stopServer(server)

    /**
     * Popup and dialog views live outside the activity's view tree, so they are looked up through
     * findInWindows; the !! fails the test at once when the view is not found.
     */
    private fun <T : View> popup(id: Int): T = findInWindows<T>(id)!!

    /** A user the server knows, stored locally as logged in. */
    private fun loggedIn(openId: String) {
        // Registers the user on the server first, so that later calls sending wx_open_id find an
        // account; blockingFirst waits for the answer before the preferences are written.
        ApiFactory.getCMakerApi().wxLogin(openId, "Tester", 0, "", "", "CN", "", "", 0, "u1", "1999-01-01 12:00:00")
            .blockingFirst()
        SpUtils.put(context, "user_name", "Tester")
        SpUtils.put(context, "wx_open_id", openId)
    }

    private fun mineTab(): Pair<MainActivity, MineFragment> {
        SpUtils.put(context, "is_not_show_notice_again", true)
        (context as CMApplication).initSDK()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Selecting the item only schedules the fragment change; idling the main looper runs it,
        // so MineFragment is already among the fragments when it is looked up.
        main.navView.selectedItemId = R.id.navigation_notifications
        shadowOf(Looper.getMainLooper()).idle()
        return main to main.supportFragmentManager.fragments.filterIsInstance<MineFragment>().first()
    }

    @Test
    fun wechatAuthResponseEndsWithUserOnMineTabAndServer() {
        val (_, mine) = mineTab()
        mine.requireView().findViewById<View>(R.id.btn_op_login).performClick()
        val entry = Robolectric.buildActivity(WXEntryActivity::class.java, Intent()).setup().get()
        // Feeds an auth answer with code auth2468 straight into the entry activity; the assertions
        // show openId o_auth2468 and a nickname ending in 2468, both derived from that code.
        entry.onResp(SendAuth.Resp().apply { errCode = 0; code = "auth2468" })

        val tvLogin = mine.requireView().findViewById<TextView>(R.id.tv_login)
        // The login round trip is asynchronous, so the label is polled rather than read once.
        assertTrue(waitUntil { tvLogin.text == "微信用户2468" })
        assertEquals(View.GONE, mine.requireView().findViewById<View>(R.id.btn_op_login).visibility)
        assertEquals("o_auth2468", SpUtils.getString(context, "wx_open_id", ""))
        assertEquals("微信用户2468", server.user("o_auth2468")!!.get("nickname").asString)
        assertTrue(entry.isFinishing)
    }

    @Test
    fun mineTabShowsVipDateThenBigCountThenCountThenSlogan() {
        val vip = System.currentTimeMillis() + 3 * day
        // Four states in priority order. A VIP date three days ahead wins over any count. With an
        // expired date (1 ms after the epoch), 10000 shows the VIP slogan, 7 shows the count and 0
        // shows the plain slogan. A fresh MainActivity is built for each state, and the previous
        // one is finished.
        val shown = listOf(vip to 0, 1L to 10000, 1L to 7, 1L to 0).map { (date, count) ->
            SpUtils.put(context, "vip_expires_date", date)
            SpUtils.put(context, "remain_count", count)
            val (main, mine) = mineTab()
            mine.requireView().findViewById<TextView>(R.id.tv_remain_count).text.toString().also { main.finish() }
        }
        assertEquals(listOf("VIP至：" + SimpleDateFormat("yyyy-MM-dd").format(Date(vip)), "VIP - 趣味证书，随心创作",
            "剩余免费下载次数：7次", "趣味证书，随心创作"), shown)
    }

    @Test
    fun logoutClearsAccountAndLogoffClearsOnlyOnServerSuccess() {
        val keys = listOf("user_name", "wx_open_id", "user_head_img_url", "remain_count", "vip_expires_date", "sp_free_forever")
        // Reads the raw default preferences file, where a removed key would come back as null; the
        // cleared list shows that logout writes default values instead.
        fun account() = context.getSharedPreferences(context.packageName + "_preferences", 0).all.let { all -> keys.map { all[it] } }
        fun signIn() {
            loggedIn("o_acc")
            SpUtils.put(context, "user_head_img_url", "http://img/1.png")
            SpUtils.put(context, "remain_count", 3)
            SpUtils.put(context, "vip_expires_date", 99L)
            SpUtils.put(context, "sp_free_forever", true)
        }
        // Expected values after clearing, in the order of keys: empty name, open id and head URL,
        // count 0, VIP date 1, free-forever false.
        val cleared = listOf("", "", "", 0, 1L, false)
        fun confirm(button: Int, settings: SettingActivity) =
            toastAfter { settings.findViewById<View>(button).performClick(); popup<View>(R.id.tv_sure_).performClick() }

        signIn()
        var settings = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        assertEquals("退出登录成功！", confirm(R.id.btn_logout, settings))
        assertEquals(cleared, account())

        signIn()
        settings = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        // While the server fails, logoff must leave every local account value as it was.
        server.failWith(500)
        assertTrue(confirm(R.id.btn_logoff, settings)!!.startsWith("注销账户失败："))
        assertEquals(listOf("Tester", "o_acc", "http://img/1.png", 3, 99L, true), account())
        // With failures off, the next logoff reaches the server again, which answers the unknown
        // open id with 404.
        server.failWith(0)
        SpUtils.put(context, "wx_open_id", "o_gone") // an account the server doesn't know: answered 404
        assertEquals("注销账户失败：404", confirm(R.id.btn_logoff, settings))
        // The loading dialog is dismissed on an error answer too.
        assertFalse(settings.loadingDialog!!.isShowing)
        SpUtils.put(context, "wx_open_id", "o_acc")
        assertEquals("注销账户成功！", confirm(R.id.btn_logoff, settings))
        assertEquals(cleared, account())
        // A successful logoff removes the user from the server as well as locally.
        assertNull(server.user("o_acc"))
    }

    private fun chargeScreen(position: Int): Pair<ChargeForProActivity, Intent> {
        // VIP_PRICE is set from the server's settings before the charge screen is built, so the
        // screen reads the same price data the server holds.
        SpUtils.put(context, "VIP_PRICE", server.data().getAsJsonObject("settings").get("vipPrice").asString)
        val charge = Robolectric.buildActivity(ChargeForProActivity::class.java).setup().get()
        val list = charge.findViewById<RecyclerView>(R.id.rv_list)
        list.getChildAt(position).performClick()
        waitUntil { list.getChildAt(position).isSelected }
        // Exactly one item is selected after the click: the chosen one.
        assertEquals(listOf(position), (0 until list.childCount).filter { list.getChildAt(it).isSelected })
        charge.findViewById<View>(R.id.tv_pay).performClick()
        var pay: Intent? = null
        // nextStartedActivity stays null until the pay screen is launched, so it is polled and
        // captured from inside the lambda.
        assertTrue(waitUntil { pay = shadowOf(charge).nextStartedActivity; pay != null })
        return charge to pay!!
    }

    @Test
    fun payingThroughTheStandInsEndsUnpaid() {
        SpUtils.put(context, "vip_expires_date", 1L)
        // Item 2 sends price 2450 with a label ending in (62.2450); the 62 matches the 62-day
        // extension checked in the next test.
        val (charge, pay) = chargeScreen(2)
        assertEquals(ChargeChannelActivity::class.java.name, pay.component!!.className)
        assertEquals(2450L, pay.getLongExtra("price", 0))
        assertTrue(pay.getStringExtra("label")!!.endsWith("(62.2450)"))
        // Each channel gets a new ChargeChannelActivity built from the same intent. It finishes
        // with result 200, and its result intent is handed back to the charge screen, whose toast
        // text is collected.
        val answers = listOf(R.id.ll_ali_pay, R.id.ll_wx_pay).map { channelId ->
            val channel = Robolectric.buildActivity(ChargeChannelActivity::class.java, pay).setup().get()
            channel.findViewById<View>(channelId).performClick()
            assertTrue(waitUntil { channel.isFinishing })
            assertEquals(200, shadowOf(channel).resultCode)
            toastAfter { shadowOf(charge).receiveResult(pay, 200, shadowOf(channel).resultIntent) }
        }
        assertEquals(listOf("取消支付！", "支付失败！未安装微信"), answers)
        // Each attempt leaves one pay record on the server, with status 300 for the first channel
        // and 400 for the second.
        assertEquals(listOf("300", "400"), server.payRecords().map { it["payStatus"] })
        // Neither attempt was paid, so the expired date stays at 1.
        assertEquals(1L, SpUtils.getLong(context, "vip_expires_date", 0))
    }

    @Test
    fun paidAnswerExtendsVipBySelectedDaysAndSyncsIt() {
        loggedIn("o_paid")
        SpUtils.put(context, "vip_expires_date", 0L)
        val (charge, pay) = chargeScreen(2)
        // A result intent whose pay_result_code is 200 is the paid answer.
        val paid = Intent().putExtra("pay_result_code", 200)
        val now = System.currentTimeMillis()
        shadowOf(charge).receiveResult(pay, 200, paid)
        val first = SpUtils.getLong(context, "vip_expires_date", 0)
        // From an already past expiry of 0, the extension starts at now: now + 62 days, allowing
        // one minute of slack.
        assertTrue(Math.abs(first - (now + 62 * day)) < 60_000)
        assertEquals("支付成功！", popup<TextView>(R.id.tv_content_title).text)
        assertTrue(waitUntil { server.user("o_paid")!!.get("expiredTime").asString == stamp.format(Date(first)) })

        // A second payment while VIP is active extends from the current expiry, not from now, so
        // second is exactly first + 62 days.
        shadowOf(charge).receiveResult(pay, 200, paid)
        val second = SpUtils.getLong(context, "vip_expires_date", 0)
        assertEquals(first + 62 * day, second)
        assertTrue(waitUntil { server.user("o_paid")!!.get("expiredTime").asString == stamp.format(Date(second)) })
    }

    private fun useCode(code: String): String? {
        val charge = Robolectric.buildActivity(ChargeForProActivity::class.java).setup().get()
        charge.findViewById<View>(R.id.tv_coupon).performClick()
        // The coupon dialog appears only after the main looper runs, so the looper is idled before
        // et_coupon is looked up.
        shadowOf(Looper.getMainLooper()).idle()
        popup<EditText>(R.id.et_coupon).setText(code)
        return toastAfter { popup<View>(R.id.tv_sure).performClick() }
    }

    @Test
    fun activationCodesAddCountOrVipDaysOnceAndUnknownIsRefused() {
        // the stand-in ships no codes: this test adds a count code and a date code
        server.data().getAsJsonArray("coupons").addAll(JsonParser.parseString(
            """[{"code":"CMAKER-COUNT-5","type":"count","value":5},{"code":"CMAKER-DATE-30","type":"date","value":30}]""").asJsonArray)
        SpUtils.put(context, "vip_expires_date", 0L)
        // The count code adds its value of 5 to remain_count, which starts at 0, and the server
        // marks it used; reusing the code is refused.
        assertEquals("激活成功，请继续执行下载/分享操作！", useCode("CMAKER-COUNT-5"))
        assertEquals(5, SpUtils.getInt(context, "remain_count", 0))
        assertEquals(1, server.coupon("CMAKER-COUNT-5")!!.get("isUsed").asInt)
        assertEquals("该激活码已被使用或已失效！", useCode("CMAKER-COUNT-5"))

        val now = System.currentTimeMillis()
        assertEquals("激活码激活成功！", useCode("CMAKER-DATE-30"))
        // With VIP expired at 0, the date code sets expiry to now + 30 days, within a minute.
        assertTrue(Math.abs(SpUtils.getLong(context, "vip_expires_date", 0) - (now + 30 * day)) < 60_000)
        assertEquals("该激活码已被使用或已失效！", useCode("CMAKER-DATE-30"))
        assertEquals("无效的激活码！", useCode("CMAKER-NONE"))
        // Still 5: the date code and the refused codes leave the count alone.
        assertEquals(5, SpUtils.getInt(context, "remain_count", 0))
    }

    @Test
    fun editorReturnFromVipRemovesWatermarkOrOffersFreeCount() {
        // Tapping the VIP entry starts ChargeForProActivity; returning result 200 with no data
        // stands for coming back from it.
        fun EditActivity.backFromVip() {
            findViewById<View>(R.id.ll_vip).performClick()
            val vip = shadowOf(this).nextStartedActivity
            assertEquals(ChargeForProActivity::class.java.name, vip.component!!.className)
            shadowOf(this).receiveResult(vip, 200, null)
        }
        fun editor(): EditActivity {
            // bg_type picks the background drawable; the 300 ms idle lets posted layout steps add
            // qrImg to the view tree.
            val start = Intent(context, EditActivity::class.java).putExtra("bg_type", R.drawable.bg_174)
            val edit = Robolectric.buildActivity(EditActivity::class.java, start).setup().get()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
            return edit
        }
        SpUtils.put(context, "vip_expires_date", 1L)
        SpUtils.put(context, "remain_count", 2)
        var edit = editor()
        // qrImg has a parent, so the watermark is on screen.
        assertNotNull(edit.qrImg!!.parent)
        // VIP is valid when the editor regains control, so the watermark is removed at once, with
        // no dialog.
        SpUtils.put(context, "vip_expires_date", System.currentTimeMillis() + day)
        edit.backFromVip()
        assertNull(edit.qrImg!!.parent)

        // With VIP expired but 2 free counts left, returning offers the count in a dialog, and
        // confirming it removes the watermark and sets qrImgRemoved.
        SpUtils.put(context, "vip_expires_date", 1L)
        edit = editor()
        edit.backFromVip()
        assertEquals("剩余免费下载次数：2次", popup<TextView>(R.id.tv_content01).text)
        popup<View>(R.id.tv_sure_).performClick()
        assertNull(edit.qrImg!!.parent)
        assertTrue(edit.qrImgRemoved)
    }
}

/*
 * Profile tab. It shows the stored user name, avatar and VIP or remaining-count status, and links
 * to the works, settings, feedback, share and update screens. Login sends a WeChat auth request,
 * and a WxLoginEventMessage that reaches onMessageEvent syncs the account through the host
 * activity and then refreshes the header. Sharing builds either a WeChat webpage message or a QQ
 * share bundle, and both use a 200×200 thumbnail made from the launcher icon. EventBus
 * registration lasts only between onStart and onStop, and the header is rebuilt from
 * SharedPreferences on every onResume.
 */
package cn.galrafen.cmaker.ui.about

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Rect
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import cn.galrafen.cmaker.AppActivity
import cn.galrafen.cmaker.BaseFragment
import cn.galrafen.cmaker.CMApplication
import cn.galrafen.cmaker.MainActivity
import cn.galrafen.cmaker.R
import cn.galrafen.cmaker.ui.about.help.QuestionsActivity
import cn.galrafen.cmaker.ui.about.myopts.MyOpusActivity
import cn.galrafen.cmaker.utils.FileUtils
import cn.galrafen.cmaker.utils.SpUtils
import cn.galrafen.cmaker.utils.StringUtils
import cn.galrafen.cmaker.view.CustomKeyValueView
import cn.galrafen.cmaker.view.dialog.ShareChannelSelectDialog
import com.bumptech.glide.Glide
import com.priritia.sealapp.event.WxLoginEventMessage
import com.tencent.connect.share.QQShare
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import java.io.ByteArrayOutputStream
import java.text.SimpleDateFormat
import java.util.Date
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import razerdp.basepopup.BasePopupWindow

class MineFragment : BaseFragment() {

    /**
     * These lateinit views are assigned in initView, and initListener and setUserInfo read them,
     * so both must run after initView or they throw.
     */
    private lateinit var tvLogin: TextView
    private lateinit var ivIcLauncher: ImageView
    private lateinit var tvRemainCount: TextView
    private lateinit var btnOpLogin: Button

    override fun getLayoutId(): Int = R.layout.fragment_mine

    override fun initView(view: View) {
        super.initView(view)
        btnOpLogin = view.findViewById(R.id.btn_op_login)
        tvLogin = view.findViewById(R.id.tv_login)
        tvRemainCount = view.findViewById(R.id.tv_remain_count)
        ivIcLauncher = view.findViewById(R.id.iv_ic_launcher)
        val ckvCheckUpdate = view.findViewById<CustomKeyValueView>(R.id.ckv_check_update)
        ckvCheckUpdate.setValue("1.0.1")
    }

    override fun initListener(view: View) {
        btnOpLogin.setOnClickListener {
            // This only sends the auth request, and the resulting login code is handled separately
            // in onMessageEvent.
            val req = SendAuth.Req()
            req.scope = "snsapi_userinfo"
            req.state = "wechat_sdk_demo_test"
            CMApplication.wxapi.sendReq(req)
        }
        view.findViewById<CustomKeyValueView>(R.id.ckv_my_opts).setOnClickListener {
            val intent = Intent(activity, MyOpusActivity::class.java)
            startActivity(intent)
        }
        view.findViewById<CustomKeyValueView>(R.id.ckv_about_us).setOnClickListener {
            val intent = Intent(activity, SettingActivity::class.java)
            startActivity(intent)
        }
        view.findViewById<CustomKeyValueView>(R.id.ckv_feedback).setOnClickListener {
            val intent = Intent(activity, QuestionsActivity::class.java)
            startActivity(intent)
        }
        view.findViewById<CustomKeyValueView>(R.id.ckv_share).setOnClickListener {
            // The dialog is built only while the fragment has a context, and each channel callback
            // shares first and then dismisses the popup.
            context?.let { it1 ->
                ShareChannelSelectDialog(it1)
                    .isContainsDownload(false)
                    .setTitle(getString(R.string.share_application_to))
                    .setOnShareDialogClickListener(object :
                        ShareChannelSelectDialog.OnShareDialogClickListener {
                        override fun onWxShareClick(dialog: BasePopupWindow, view: View) {
                            shareToWx(false)
                            dialog.dismiss()
                        }

                        override fun onQQShareClick(dialog: BasePopupWindow, view: View) {
                            shareToQQ()
                            dialog.dismiss()
                        }

                        override fun onFriendsClick(dialog: BasePopupWindow, view: View) {
                            // true selects the WeChat timeline scene, while the chat callback
                            // passes false for a session share.
                            shareToWx(true)
                            dialog.dismiss()
                        }
                    }).showPopupWindow()
            }
        }
        view.findViewById<CustomKeyValueView>(R.id.ckv_check_update).setOnClickListener {
            (activity as MainActivity).checkUpdate(false, true)
        }
    }

    fun shareToWx(isSendToCircle: Boolean) {
        onShowLoading()
        val webpage = WXWebpageObject()
        // The share URL comes from a stored preference and falls back to the default page when
        // none is saved.
        webpage.webpageUrl = SpUtils.getString(
            activity,
            "sp_app_share_url_wandoujia",
            "http://www.share-page.example/official/index.html"
        )
        val msg = WXMediaMessage()
        msg.mediaObject = webpage
        msg.title = getString(R.string.app_name)
        msg.description = "趣味证书创作！"
        val bmp = BitmapFactory.decodeResource(resources, R.mipmap.ic_launcher)
        val thumbBmp = Bitmap.createScaledBitmap(bmp, 200, 200, true)
        bmp.recycle()
        // createScaledBitmap can return the source itself when it is already 200×200, and in that
        // case recycling bmp also recycles thumbBmp, which this check catches.
        if (thumbBmp.isRecycled) {
            onShowRemind("分享失败！")
            onDismissLoading()
            return
        }
        // With needRecycle true, bmpToByteArray recycles thumbBmp after drawing it.
        msg.thumbData = bmpToByteArray(thumbBmp, true)
        val req = SendMessageToWX.Req()
        req.message = msg
        //生成唯一请求标识符
        req.transaction = Date().time.toString()
        //分享到朋友圈，微信消息列表
        if (isSendToCircle) {
            req.scene = SendMessageToWX.Req.WXSceneTimeline
        } else {
            req.scene = SendMessageToWX.Req.WXSceneSession
        }
        // If wxapi is null, nothing is sent, yet the loading indicator is still dismissed below.
        CMApplication.wxapi?.sendReq(req)
        onDismissLoading()
    }

    /**
     * Makes the same thumbnail, writes it to a timestamp-named PNG file and shares that file's
     * path with the same preference-backed target URL as WeChat; no loading indicator is shown.
     */
    fun shareToQQ() {
        val bmp = BitmapFactory.decodeResource(resources, R.mipmap.ic_launcher)
        val thumbBmp = Bitmap.createScaledBitmap(bmp, 200, 200, true)
        bmp.recycle()
        if (thumbBmp.isRecycled) {
            onShowRemind(getString(R.string.share_failure))
            return
        }
        val uri = FileUtils.getInstance()
            .bitmapToFile(
                activity,
                thumbBmp,
                System.currentTimeMillis().toString() + ".png",
                0
            )
        val bundle = Bundle()
        bundle.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT)
        bundle.putString(QQShare.SHARE_TO_QQ_TITLE, getString(R.string.app_name))
        bundle.putString(QQShare.SHARE_TO_QQ_SUMMARY, "趣味证书创作！")
        bundle.putString(QQShare.SHARE_TO_QQ_IMAGE_LOCAL_URL, uri.path)
        bundle.putString(
            QQShare.SHARE_TO_QQ_TARGET_URL, SpUtils.getString(
                activity,
                "sp_app_share_url_wandoujia",
                "http://www.share-page.example/official/index.html"
            )
        )
        bundle.putString(QQShare.SHARE_TO_QQ_APP_NAME, getString(R.string.app_name))
        // Results go to QQIUiListener, which only logs them.
        CMApplication.mTencent?.shareToQQ(activity, bundle, QQIUiListener())
    }

    /**
     * bitmap → byte[]
     */
    private fun bmpToByteArray(bmp: Bitmap, needRecycle: Boolean): ByteArray {
        // The crop side is the shorter dimension, so a 300×200 bitmap gives x = y = 200 and only
        // its top-left 200×200 square is kept.
        var x: Int
        var y: Int
        x = if (bmp.height > bmp.width) {
            y = bmp.width
            bmp.width
        } else {
            y = bmp.height
            bmp.height
        }
        // RGB_565 drops alpha, and the JPEG output at quality 100 has no alpha either.
        val squareBitmap = Bitmap.createBitmap(x, y, Bitmap.Config.RGB_565)
        val canvas = Canvas(squareBitmap)
        // On the normal path the body runs once and returns after the stream closes.
        while (true) {
            canvas.drawBitmap(bmp, Rect(0, 0, x, y), Rect(0, 0, x, y), null)
            // The source is recycled only after it has been drawn onto the square bitmap.
            if (needRecycle) bmp.recycle()
            val output = ByteArrayOutputStream()
            squareBitmap.compress(Bitmap.CompressFormat.JPEG, 100, output)
            squareBitmap.recycle()
            val result = output.toByteArray()
            try {
                output.close()
                return result
            } catch (e: Exception) {
                x = bmp.height
                y = bmp.height
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Rebuilding the header on each resume shows preference values that changed while the
        // fragment was hidden.
        setUserInfo()
    }

    private fun setUserInfo() {
        val userName = SpUtils.getString(activity, "user_name", "")
        val headImgUrl = SpUtils.getString(activity, "user_head_img_url", "")
        val remainCount = SpUtils.getInt(activity, "remain_count", 0)
        // A stored name hides the login button, and an empty name shows the app name and the
        // button.
        if (StringUtils.isNotEmpty(userName)) {
            tvLogin.text = userName
            btnOpLogin.visibility = View.GONE
        } else {
            tvLogin.text = getString(R.string.app_name)
            btnOpLogin.visibility = View.VISIBLE
        }
        val vipExpiresDate = SpUtils.getLong(CMApplication.getContext(), "vip_expires_date", 0L)
        // Branches are checked in order: an unexpired VIP date wins, then a count above 9999, then
        // any nonzero count, so vipExpiresDate 0 with remainCount 5 shows the remain-count text
        // and remainCount 10000 shows the VIP slogan.
        if (vipExpiresDate >= Date().time) {
            val expiresDate = Date(vipExpiresDate)
            val df = SimpleDateFormat("yyyy-MM-dd")
            tvRemainCount.text = String.format("VIP至：%s", df.format(expiresDate))
        } else if (remainCount > 9999) {
            tvRemainCount.text = String.format("VIP - %s", getString(R.string.slogan))
        } else if (remainCount != 0) {
            tvRemainCount.text = String.format(
                getString(R.string.remain_download_count),
                remainCount.toString()
            )
        } else {
            tvRemainCount.text = getString(R.string.slogan)
        }
        // The stored avatar URL is used when present, and otherwise the launcher icon is shown.
        if (StringUtils.isNotEmpty(headImgUrl)) {
            Glide.with(activity)
                .load(headImgUrl)
                .into(ivIcLauncher)
        } else {
            Glide.with(activity)
                .load(R.mipmap.ic_launcher)
                .into(ivIcLauncher)
        }
    }

    /**
     * Delivered on the main thread, and it requires the host to be AppActivity, which syncs the
     * account from the WeChat code and then refreshes the header.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: WxLoginEventMessage) {
        (activity as AppActivity).synUserInfo(
            event.wxCode,
            object : AppActivity.OnLoginSuccessfulListener {
                override fun loginSuccess() {
                    setUserInfo()
                }
            })
    }

    override fun onStart() {
        super.onStart()
        // Registration is paired with onStop, so login events arrive only while the fragment is
        // started.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }
}

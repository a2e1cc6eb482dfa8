/*
 * Drives the about tab: initView fills the version row and, when a stored VIP expiry lies in the
 * future, shows that date, while initListener wires rows to other screens, the update check and a
 * share dialog. Both share paths decode the launcher icon, scale it to a 200 by 200 thumbnail and
 * send the app name, a fixed summary and a link read from preferences. They go through SDK clients
 * held on CMApplication, and no step runs if that client is null.
 */
package cn.galrafen.cmaker.ui.about

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Rect
import android.os.Bundle
import android.view.View
import android.widget.TextView
import cn.galrafen.cmaker.BaseFragment
import cn.galrafen.cmaker.CMApplication
import cn.galrafen.cmaker.MainActivity
import cn.galrafen.cmaker.R
import cn.galrafen.cmaker.ui.about.help.QuestionsActivity
import cn.galrafen.cmaker.ui.about.myopts.MyOpusActivity
import cn.galrafen.cmaker.utils.FileUtils
import cn.galrafen.cmaker.utils.SpUtils
import cn.galrafen.cmaker.utils.TimeUtils
import cn.galrafen.cmaker.view.CustomKeyValueView
import cn.galrafen.cmaker.view.dialog.ShareChannelSelectDialog
import com.tencent.connect.share.QQShare
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import razerdp.basepopup.BasePopupWindow
import java.io.ByteArrayOutputStream
import java.util.Date

class AboutFragment : BaseFragment() {

    override fun initView(view: View) {
        super.initView(view)
        // The version row shows fixed text, not a value read from the installed package.
        view.findViewById<CustomKeyValueView>(R.id.ckv_check_update)
            .setValue("1.0.0")

        // A missing key yields 0, which is never later than now, so the remaining-count label
        // keeps its layout text until an expiry is stored.
        val vipExpiresDate = SpUtils.getLong(context, "vip_expires_date", 0L)
        if (vipExpiresDate > Date().time) {
            val vipExpiresDateStr = TimeUtils.formatDate(vipExpiresDate, "")
            view.findViewById<TextView>(R.id.tv_remain_count).text = "VIP到期时间：$vipExpiresDateStr"
        }

    }

    override fun initListener(view: View) {
        view.findViewById<CustomKeyValueView>(R.id.ckv_my_opts).setOnClickListener {
            startActivity(Intent(activity, MyOpusActivity::class.java))
        }

        view.findViewById<CustomKeyValueView>(R.id.ckv_about_us).setOnClickListener {
            startActivity(Intent(activity, SettingActivity::class.java))
        }

        view.findViewById<CustomKeyValueView>(R.id.ckv_feedback).setOnClickListener {
            startActivity(Intent(activity, QuestionsActivity::class.java))
        }

        view.findViewById<CustomKeyValueView>(R.id.ckv_share).setOnClickListener {
            // The dialog is built only while the fragment has a context; a click after detaching
            // does nothing.
            if (context != null) {
                ShareChannelSelectDialog(
                    context!!
                ).isContainsDownload(false).setTitle(
                    getString(R.string.share_application_to)
                )
                    .setOnShareDialogClickListener(object :
                        ShareChannelSelectDialog.OnShareDialogClickListener {
                        // The WeChat button sends to a single chat (session scene) and the friends
                        // button to the timeline; each handler dismisses the dialog after the
                        // request is handed off.
                        override fun onWxShareClick(dialog: BasePopupWindow, view: View) {
                            shareToWx(false)
                            dialog.dismiss()
                        }

                        override fun onQQShareClick(dialog: BasePopupWindow, view: View) {
                            shareToQQ()
                            dialog.dismiss()
                        }

                        override fun onFriendsClick(dialog: BasePopupWindow, view: View) {
                            shareToWx(true)
                            dialog.dismiss()
                        }

                    })
                    .showPopupWindow()
            }
        }

        // The cast requires MainActivity as host; any other host activity makes the click throw
        // ClassCastException.
        view.findViewById<CustomKeyValueView>(R.id.ckv_check_update).setOnClickListener {
            (activity as MainActivity).checkUpdate(false, true)
        }

    }

    /**
     * The loading indicator is shown first and dismissed on both the failure return and the send
     * path, so it never stays up after this method returns.
     */
    private fun shareToWx(isSendToCircle: Boolean) {
        onShowLoading()

        val wxWebpageObject =
            WXWebpageObject()
        // Falls back to a built-in default link when the preference has never been written.
        wxWebpageObject.webpageUrl = SpUtils.getString(
            activity,
            "sp_app_share_url_wandoujia",
            "http://www.share-page.example/official/app.html"
        )

        val wxMediaMessage =
            WXMediaMessage(wxWebpageObject)
        wxMediaMessage.title = getString(R.string.app_name)
        wxMediaMessage.description = "趣味证书创作！"

        val thumb =
            BitmapFactory.decodeResource(resources, R.mipmap.ic_launcher)
        var thumbBmp = Bitmap.createScaledBitmap(thumb, 200, 200, true)
        // If the icon is already 200 by 200, createScaledBitmap can return the source object
        // itself, so recycling thumb also recycles thumbBmp; the check below catches that case.
        thumb.recycle()
        if (thumbBmp.isRecycled) {
            onShowRemind("分享失败！")
            onDismissLoading()
            return
        }
        // Passing true recycles thumbBmp inside bmpToByteArray, so it must not be touched after
        // this call.
        wxMediaMessage.thumbData = bmpToByteArray(thumbBmp, true)


        val req =
            SendMessageToWX.Req()
        req.message = wxMediaMessage
        // The current millisecond time tags the request so its response can be matched to it.
        req.transaction = Date().time.toString()
        req.scene =
            if (isSendToCircle) SendMessageToWX.Req.WXSceneTimeline else SendMessageToWX.Req.WXSceneSession
        CMApplication.wxapi?.sendReq(req)
        onDismissLoading()

    }

    /**
     * Unlike the WeChat path, no loading indicator is shown; the thumbnail is written to a PNG
     * named by the current millisecond time and its path goes to the QQ SDK, with the result
     * reported to QQIUiListener.
     */
    private fun shareToQQ() {
        val thumb =
            BitmapFactory.decodeResource(resources, R.mipmap.ic_launcher)
        val thumbBmp = Bitmap.createScaledBitmap(thumb, 200, 200, true)
        thumb.recycle()
        if (thumbBmp.isRecycled) {
            onShowRemind(
                getString(R.string.share_failure)
            )
            return
        }

        val file = FileUtils.getInstance().bitmapToFile(
            activity,
            thumbBmp,
            System.currentTimeMillis().toString() + ".png",
            0
        )

        val bundle = Bundle()
        bundle.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT)
        bundle.putString(QQShare.SHARE_TO_QQ_TITLE, getString(R.string.app_name))
        bundle.putString(QQShare.SHARE_TO_QQ_SUMMARY, "趣味证书创作！")
        bundle.putString(QQShare.SHARE_TO_QQ_IMAGE_LOCAL_URL, file.path)
        bundle.putString(
            QQShare.SHARE_TO_QQ_TARGET_URL,
            SpUtils.getString(
                activity,
                "sp_app_share_url_wandoujia",
                "http://www.share-page.example/official/app.html"
            )
        )
        bundle.putString(QQShare.SHARE_TO_QQ_APP_NAME, getString(R.string.app_name))

        CMApplication.mTencent?.shareToQQ(
            activity,
            bundle,
            QQIUiListener()
        )
    }

    // Crops the bitmap to a square of its shorter side and encodes it as JPEG
    private fun bmpToByteArray(bmp: Bitmap, needRecycle: Boolean): ByteArray {
        // The side starts at the height and becomes the width when that is smaller; for a 200 wide
        // by 300 high bitmap both become 200 and the top-left 200 by 200 region is kept.
        var x = bmp.getHeight()
        var y = bmp.getHeight()
        if (bmp.getHeight() > bmp.getWidth()) {
            x = bmp.getWidth()
            y = bmp.getWidth()
        }
        while (true) {
            // RGB_565 stores no alpha, which JPEG output cannot carry anyway.
            val squareBitmap = Bitmap.createBitmap(x, y, Bitmap.Config.RGB_565)
            val canvas = Canvas(squareBitmap)
            while (true) {
                canvas.drawBitmap(
                    bmp,
                    Rect(0, 0, x, y),
                    Rect(0, 0, x, y),
                    null
                )
                // The source is recycled only after it has been drawn onto the square copy, so the
                // drawing step still reads valid pixels.
                if (needRecycle)
                    bmp.recycle()
                val output = ByteArrayOutputStream()
                squareBitmap.compress(Bitmap.CompressFormat.JPEG, 100, output)
                squareBitmap.recycle()
                // The bytes are copied out before the stream is closed, and a pass whose close
                // succeeds returns on the first iteration.
                val result = output.toByteArray()
                try {
                    output.close()
                    return result
                } catch (e: Exception) {
                    y = bmp.getHeight()
                    x = bmp.getHeight()
                }
            }
        }
    }

    override fun getLayoutId() = R.layout.fragment_about
}

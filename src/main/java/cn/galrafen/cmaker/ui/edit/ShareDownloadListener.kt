/*
 * Handles the download button: after the share dialog closes, it rereads the free-use count and
 * either downloads at once or first asks whether to spend a free use to drop the QR image.
 */
package cn.galrafen.cmaker.ui.edit

import android.view.View
import cn.galrafen.cmaker.utils.SpUtils
import cn.galrafen.cmaker.view.dialog.RemindDialog
import cn.galrafen.cmaker.view.dialog.ShareChannelSelectDialog
import razerdp.basepopup.BasePopupWindow

class ShareDownloadListener(val activity: EditActivity) :
    ShareChannelSelectDialog.OnDownloadClickListener {
    override fun onDownloadClick(dialog: BasePopupWindow, v: View) {
        dialog.setOnDismissListener(object : BasePopupWindow.OnDismissListener() {
            override fun onDismiss() {
                // Rereads the stored count, defaulting to 0, so the check uses the persisted value
                // rather than whatever the activity held.
                activity.remainCount = SpUtils.getInt(activity, "remain_count", 0)
                // The prompt appears only when free uses remain and the QR image is still present;
                // e.g. a count of 0, or a QR image already removed, leads straight to the
                // download.
                if (activity.remainCount > 0 && !activity.qrImgRemoved) {
                    val remindDialog = RemindDialog(activity)
                    remindDialog.setMessage(
                        "确认消耗一次免费下载/分享次数吗？",
                        "剩余免费下载次数：" + activity.remainCount + "次"
                    )
                        .setCancelBtnText("下载有水印")
                        .setSureBtnText("确定")
                        .setOnCancelClickListener { dialog1: BasePopupWindow ->
                            dialog1.dismiss()
                        }.setOnSureClickListener { dialog1: BasePopupWindow ->
                            remindDialog.dismiss()
                            // Skips removal when there is no QR image or it is no longer attached
                            // to the root layout.
                            if (activity.qrImg != null && activity.rlRoot.indexOfChild(activity.qrImg!!) != -1) {
                                activity.rlRoot.removeView(activity.qrImg)
                            }
                            activity.qrImgRemoved = true
                            activity.download()
                        }.setOnCancelClickListener { dialog1: BasePopupWindow ->
                            remindDialog.dismiss()
                            activity.download()
                        }.showPopupWindow()
                } else {
                    activity.download()
                }
                dialog.setOnDismissListener(null)
            }
        })
        dialog.dismiss()
    }
}

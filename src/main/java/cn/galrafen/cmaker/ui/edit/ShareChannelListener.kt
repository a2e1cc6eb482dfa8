/*
 * Maps the share dialog's WeChat, friends and QQ buttons to the activity's share calls. Each
 * handler arms a one-shot dismiss listener and then dismisses, so sharing starts only after the
 * dialog has closed.
 */
package cn.galrafen.cmaker.ui.edit

import android.view.View
import cn.galrafen.cmaker.view.dialog.ShareChannelSelectDialog
import razerdp.basepopup.BasePopupWindow

class ShareChannelListener(private val activity: EditActivity) :
    ShareChannelSelectDialog.OnShareDialogClickListener {
    override fun onWxShareClick(dialog: BasePopupWindow, pView: View) {
        // The listener clears itself after running, so a later dismissal of the same dialog does
        // not share again.
        dialog.setOnDismissListener(object : BasePopupWindow.OnDismissListener() {
            override fun onDismiss() {
                activity.shareToWx(false)
                dialog.setOnDismissListener(null)
            }
        })
        dialog.dismiss()
    }

    override fun onFriendsClick(dialog: BasePopupWindow, pView: View) {
        dialog.setOnDismissListener(object : BasePopupWindow.OnDismissListener() {
            override fun onDismiss() {
                // The friends button differs from the WeChat button only by passing true.
                activity.shareToWx(true)
                dialog.setOnDismissListener(null)
            }
        })
        dialog.dismiss()
    }

    override fun onQQShareClick(dialog: BasePopupWindow, pView: View) {
        dialog.setOnDismissListener(object : BasePopupWindow.OnDismissListener() {
            override fun onDismiss() {
                activity.shareToQQ()
                dialog.setOnDismissListener(null)
            }
        })
        dialog.dismiss()
    }

}

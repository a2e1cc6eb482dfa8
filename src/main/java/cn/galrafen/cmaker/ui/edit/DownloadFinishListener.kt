/*
 * When the reminder dialog closes after the QR image was removed and free uses remain, takes one
 * use, stores the new count under remain_count and finishes the activity; otherwise it only
 * detaches.
 */
package cn.galrafen.cmaker.ui.edit

import cn.galrafen.cmaker.utils.SpUtils
import cn.galrafen.cmaker.view.dialog.RemindDialog
import razerdp.basepopup.BasePopupWindow

class DownloadFinishListener(
        private val activity: EditActivity,
        private val remindDialog: RemindDialog
) : BasePopupWindow.OnDismissListener() {
    override fun onDismiss() {
        if (activity.qrImgRemoved && activity.remainCount > 0) {
            activity.remainCount--
            SpUtils.put(
                    activity,
                    "remain_count",
                    activity.remainCount
            )
            activity.onFinish()
        }
        // Clearing itself keeps a later dismissal from charging another use.
        remindDialog.setOnDismissListener(null)
    }

}

/*
 * Sends the VIP button through the activity's own VIP view by simulating a click on it, then
 * closes the share dialog.
 */
package cn.galrafen.cmaker.ui.edit

import android.view.View
import cn.galrafen.cmaker.view.dialog.ShareChannelSelectDialog
import razerdp.basepopup.BasePopupWindow

class ShareVipListener(private val activity: EditActivity) :
    ShareChannelSelectDialog.OnVipClickListener {
    override fun onVipClick(dialog: BasePopupWindow, pView: View) {
        activity.llVip.performClick()
        dialog.dismiss()
    }
}

/*
 * Handles the option buttons of one line element for the edit activity: copying, recoloring
 * through the activity's shared color dialog, and deleting.
 */
package cn.galrafen.cmaker.ui.edit

import cn.galrafen.cmaker.view.AdjustLineView
import cn.galrafen.cmaker.view.dialog.ColorChangeDialog

class AdjustLineOptionListener(
    private val adjustLine: AdjustLineView,
    private val activity: EditActivity
) : AdjustLineView.OnViewOptionClickListener {
    override fun onEditStart() {
        activity.makeViewToTop(adjustLine)
        activity.changeEditStatus(adjustLine)
    }

    override fun onCopy() {
        val copy = adjustLine.getLineConfig().copy()
        // Shifts the copy so it does not sit exactly over its source, e.g. rates of 0.5 and 0.5
        // become 0.55 and 0.45.
        copy.transXRate = copy.transXRate + 0.05f
        copy.transYRate = copy.transYRate - 0.05f
        activity.addAdjustLine(copy, false)
    }

    override fun onColorChange() {
        // The dialog is created once and cached on the activity, and each call rebinds its
        // callback so the chosen color goes to this line.
        if (activity.colorChangeDialog == null) {
            activity.colorChangeDialog = ColorChangeDialog(activity)
        }
        activity.colorChangeDialog!!
            .setLastColor(adjustLine.getLineConfig().lineColor)
            .setOnColorChangeClickListener { color: Int -> adjustLine.setLineColor(color) }
            .showPopupWindow()
    }

    override fun onDelete() {
        activity.rlRoot.removeView(adjustLine)
        activity.adjustViewList.remove(adjustLine)
    }
}

/*
 * Handles the option buttons of one text element for the edit activity, working like the line
 * handler but adding font choice and error reporting. The color and font dialogs are created
 * lazily, cached on the activity and shared by all elements. Each call therefore resets the
 * preselected value and the callback for this text.
 */
package cn.galrafen.cmaker.ui.edit

import cn.galrafen.cmaker.view.AdjustTextView
import cn.galrafen.cmaker.view.dialog.ColorChangeDialog
import cn.galrafen.cmaker.view.dialog.FontSelectDialog

class AdjustTextOptionListener(
    private val adjustText: AdjustTextView,
    private val activity: EditActivity
) : AdjustTextView.OnViewOptionClickListener {
    override fun onEditStart() {
        activity.makeViewToTop(adjustText)
        activity.changeEditStatus(adjustText)
    }

    override fun onCopy() {
        val copy = adjustText.getTextConfig().copy()
        // Offsets the copy, e.g. rates of 0.3 and 0.6 become 0.35 and 0.55.
        copy.transXRate = copy.transXRate + 0.05f
        copy.transYRate = copy.transYRate - 0.05f
        activity.addAdjustText(copy, false)
    }

    override fun onColorChange() {
        if (activity.colorChangeDialog == null) {
            activity.colorChangeDialog = ColorChangeDialog(activity)
        }
        activity.colorChangeDialog!!
            .setLastColor(adjustText.getTextConfig().textColor)
            .setOnColorChangeClickListener { color: Int -> adjustText.setTextColor(color) }
            .showPopupWindow()
    }

    override fun onFontChange() {
        if (activity.fontSelectDialog == null) {
            activity.fontSelectDialog = FontSelectDialog(activity)
        }
        activity.fontSelectDialog!!
            .setLastFont(adjustText.getTextConfig().textFont)
            .setOnFontChooseClickListener { fontPath: String ->
                adjustText.setFontPath(
                    fontPath
                )
            }
            .showPopupWindow()
    }

    override fun onDelete() {
        // Removing the view from both the layout and the activity's list means it is neither drawn
        // nor tracked afterwards.
        activity.rlRoot.removeView(adjustText)
        activity.adjustViewList.remove(adjustText)
    }

    override fun onOpError(title: String) {
        activity.onShowRemind(title)
    }
}

/*
 * Routes each choice of the add-element dialog to the edit activity; text and line elements are
 * created with a null config, while images and signatures go through a picker or a separate
 * activity.
 */
package cn.galrafen.cmaker.ui.edit

import android.content.Intent
import cn.galrafen.cmaker.view.dialog.ViewAddOptionDialog

class AddViewOptionListener(private val activity: EditActivity) :
    ViewAddOptionDialog.OnAddViewDialogClickListener {
    override fun onAddTextClick() {
        activity.addAdjustText(null, false)
    }

    override fun onAddImgClick() {
        activity.showImgPicker()
    }

    override fun onAddSignClick() {
        val intent = Intent(activity, SignActivity::class.java)
        // Passes the shorter canvas side, e.g. 1080 for a 1080 by 1920 canvas.
        intent.putExtra("hOrW", if (activity.cWidth > activity.cHeight) activity.cHeight else activity.cWidth)
        activity.startActivityForResult(intent, 303)
    }

    override fun onAddLineClick() {
        activity.addAdjustLine(null, false)
    }
}

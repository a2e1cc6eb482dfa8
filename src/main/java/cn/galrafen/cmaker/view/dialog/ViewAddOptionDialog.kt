/*
 * Shows a popup menu with four text entries and forwards the tapped entry to a listener before
 * closing. onCreateContentView sets the popup position, inflates the layout and wires each entry.
 * The show and dismiss animations slide the menu by its own height. The listener is kept in one
 * nullable field set through the setter; if none is set, a tap only closes the popup.
 */
package cn.galrafen.cmaker.view.dialog

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnticipateOvershootInterpolator
import android.view.animation.TranslateAnimation
import android.widget.TextView

import cn.galrafen.cmaker.R

import razerdp.basepopup.BasePopupWindow

/**
 * 添加View选项菜单弹窗
 */
class ViewAddOptionDialog(context: Context) : BasePopupWindow(context) {

    /**
     * Nullable: each tap handler calls it with a safe call, so with no listener set the callback
     * is skipped and the popup still closes.
     */
    private var onAddViewDialogClickListener: OnAddViewDialogClickListener? = null

    override fun onCreateContentView(): View {
        setPopupGravity(GravityMode.RELATIVE_TO_ANCHOR, Gravity.TOP)
        val root: View = createPopupById(R.layout.dialog_view_add_option)
        root.findViewById<TextView>(R.id.tv_add_text).setOnClickListener {
            // The listener runs before dismiss(), so the callback happens while the popup is still
            // showing.
            this.onAddViewDialogClickListener?.onAddTextClick()
            dismiss()
        }
        root.findViewById<TextView>(R.id.tv_add_img).setOnClickListener {
            this.onAddViewDialogClickListener?.onAddImgClick()
            dismiss()
        }
        root.findViewById<TextView>(R.id.tv_add_line).setOnClickListener {
            this.onAddViewDialogClickListener?.onAddLineClick()
            dismiss()
        }
        root.findViewById<TextView>(R.id.tv_add_sign).setOnClickListener {
            this.onAddViewDialogClickListener?.onAddSignClick()
            dismiss()
        }
        return root
    }

    override fun onCreateShowAnimation(): Animation {
        // Y goes from 1f to 0f of the popup's own height, so it starts one full height lower and
        // slides up. The interpolator dips back first and passes the end briefly.
        val showAnim = TranslateAnimation(
            Animation.RELATIVE_TO_SELF, 0f,
            Animation.RELATIVE_TO_SELF, 0f,
            Animation.RELATIVE_TO_SELF, 1f,
            Animation.RELATIVE_TO_SELF, 0f
        )
        showAnim.duration = 400
        showAnim.interpolator = AnticipateOvershootInterpolator()
        return showAnim
    }

    override fun onCreateDismissAnimation(): Animation {
        // Reverse of the show path: slides down by one full height, with no custom interpolator.
        val dismissAnim = TranslateAnimation(
            Animation.RELATIVE_TO_SELF, 0F,
            Animation.RELATIVE_TO_SELF, 0F,
            Animation.RELATIVE_TO_SELF, 0F,
            Animation.RELATIVE_TO_SELF, 1F
        )
        dismissAnim.duration = 400
        return dismissAnim
    }

    fun getOnAddViewDialogClickListener(): OnAddViewDialogClickListener? {
        return onAddViewDialogClickListener
    }

    fun setOnAddViewDialogClickListener(onAddViewDialogClickListener: OnAddViewDialogClickListener?) {
        this.onAddViewDialogClickListener = onAddViewDialogClickListener
    }

    /**
     *  点击监听
     */
    interface OnAddViewDialogClickListener {
        fun onAddTextClick()
        fun onAddImgClick()
        fun onAddLineClick()
        fun onAddSignClick()
    }
}

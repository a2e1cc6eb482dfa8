/*
 * Shows a loading popup with fixed text and an animated MyLoadingView. The animation starts after
 * each show, through either show overload, and stops in onDismiss. The Back key is passed to an
 * optional listener instead of closing the popup.
 */
package cn.galrafen.cmaker.view.dialog

import android.content.Context
import android.view.View
import android.widget.TextView
import cn.galrafen.cmaker.R
import cn.galrafen.cmaker.view.MyLoadingView
import razerdp.basepopup.BasePopupWindow

class LoadingDialog(context: Context) : BasePopupWindow(context) {
    override fun onCreateContentView(): View {
        val view = createPopupById(R.layout.loading_dialog_view)
        mLoadingView = view.findViewById(R.id.lv_circularring)
        val loadingText = view.findViewById<TextView>(R.id.loading_text)
        loadingText.text = "加载中…"
        return view
    }

    override fun showPopupWindow() {
        super.showPopupWindow()
        mLoadingView?.startAnim()
    }

    override fun showPopupWindow(view: View) {
        super.showPopupWindow(view)
        mLoadingView?.startAnim()
    }

    override fun dismiss() {
        // Calls the library's overload with false, so the popup closes without a dismiss
        // animation.
        super.dismiss(false)
    }

    override fun onDismiss() {
        super.onDismiss()
        mLoadingView?.stopAnim()
    }

    /**
     * Returns true without calling super, so Back never closes this popup. It only notifies the
     * listener, which must call dismiss itself if the popup should close.
     */
    override fun onBackPressed(): Boolean {
        if (onBackPressedListener != null) {
            onBackPressedListener!!.onBackPressed()
        }
        return true
    }

    interface OnBackPressedListener {
        fun onBackPressed()
    }

    fun setOnBackPressedListener(onBackPressedListener: OnBackPressedListener) {
        this.onBackPressedListener = onBackPressedListener
    }

    private var mLoadingView: MyLoadingView? = null
    private var onBackPressedListener: OnBackPressedListener? = null

}

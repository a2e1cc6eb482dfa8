/*
 * Shows a bottom popup of share icons and an optional download entry with a VIP note, and hands
 * each tap to a listener supplied by the caller. onCreateContentView binds the views and wires
 * each icon to its listener, passing the dialog and the tapped view. Only cancel dismisses on its
 * own, so listeners decide whether to close the dialog. The setters return this for chaining.
 * setTitle and isContainsDownload act on views that exist only after the content view has been
 * built.
 */
package cn.galrafen.cmaker.view.dialog

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.ImageView
import android.widget.TextView
import cn.galrafen.cmaker.R
import razerdp.basepopup.BasePopupWindow

class ShareChannelSelectDialog(context: Context) : BasePopupWindow(context) {
    init {
        popupGravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
    }

    override fun onCreateContentView(): View {
        val contentView = createPopupById(R.layout.dialog_share_channel_select)
        tvRemind = contentView.findViewById(R.id.tv_remind)
        tvVipRemind = contentView.findViewById(R.id.tv_vip_remind)
        ivDownload = contentView.findViewById(R.id.iv_download)
        val ivWx = contentView.findViewById<View>(R.id.iv_wx)
        val ivQQ = contentView.findViewById<View>(R.id.iv_qq)
        tvDownload = contentView.findViewById(R.id.tv_download)
        val ivFriends = contentView.findViewById<View>(R.id.iv_friends)
        val tvCancel = contentView.findViewById<View>(R.id.tv_cancel)
        // Taps with no listener set are ignored. The listener receives the dialog so it can
        // dismiss it.
        tvVipRemind?.setOnClickListener {
            if (onVipClickListener != null) {
                onVipClickListener?.onVipClick(this@ShareChannelSelectDialog, tvVipRemind!!)
            }
        }
        ivDownload?.setOnClickListener {
            if (onDownloadClickListener != null) {
                onDownloadClickListener?.onDownloadClick(this@ShareChannelSelectDialog, ivDownload!!)
            }
        }
        // All three share icons go to the one OnShareDialogClickListener, each through its own
        // method.
        ivWx.setOnClickListener {
            if (onShareDialogClickListener != null) {
                onShareDialogClickListener!!.onWxShareClick(this@ShareChannelSelectDialog, ivWx)
            }
        }
        ivQQ.setOnClickListener {
            if (onShareDialogClickListener != null) {
                onShareDialogClickListener!!.onQQShareClick(this@ShareChannelSelectDialog, ivQQ)
            }
        }
        ivFriends.setOnClickListener {
            if (onShareDialogClickListener != null) {
                onShareDialogClickListener!!.onFriendsClick(this@ShareChannelSelectDialog, ivFriends)
            }
        }
        // Cancel is the only control here that dismisses without a listener.
        tvCancel.setOnClickListener { dismiss() }
        return contentView
    }

    fun setTitle(title: String): ShareChannelSelectDialog {
        tvRemind?.text = title
        return this
    }


    /**
     * Shows or hides the download icon, its label and the VIP note together, so this method always
     * gives all three the same visibility. Before the views are bound it changes nothing.
     */
    fun isContainsDownload(containsDownload: Boolean): ShareChannelSelectDialog {
        if (containsDownload) {
            ivDownload?.visibility = View.VISIBLE
            tvDownload?.visibility = View.VISIBLE
            tvVipRemind?.visibility = View.VISIBLE
        } else {
            ivDownload?.visibility = View.GONE
            tvDownload?.visibility = View.GONE
            tvVipRemind?.visibility = View.GONE
        }
        return this
    }

    override fun onCreateShowAnimation(): Animation? {
        // Slides in from one parent height below over 400 ms; the dismiss animation runs the
        // reverse.
        val show = TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 1f, Animation.RELATIVE_TO_PARENT, 0f)
        show.duration = 400
        return show
    }

    override fun onCreateDismissAnimation(): Animation? {
        val disShow = TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 1f)
        disShow.duration = 400
        return disShow
    }

    fun setOnShareDialogClickListener(onShareDialogClickListener: OnShareDialogClickListener): ShareChannelSelectDialog {
        this.onShareDialogClickListener = onShareDialogClickListener
        return this
    }

    /**
     * 分享地址item监听
     */
    interface OnShareDialogClickListener {
        fun onWxShareClick(dialog: BasePopupWindow, view: View)
        fun onQQShareClick(dialog: BasePopupWindow, view: View)
        fun onFriendsClick(dialog: BasePopupWindow, view: View)
    }

    /**
     * Set apart from the share listener; while it is unset, the download icon does nothing.
     */
    interface OnDownloadClickListener {
        fun onDownloadClick(dialog: BasePopupWindow, view: View)
    }

    interface OnVipClickListener {
        fun onVipClick(dialog: BasePopupWindow, view: View)
    }

    fun setOnDownloadClickListener(onDownloadClickListener: OnDownloadClickListener): ShareChannelSelectDialog {
        this.onDownloadClickListener = onDownloadClickListener
        return this
    }

    fun setOnVipClickListener(onVipClickListener: OnVipClickListener): ShareChannelSelectDialog {
        this.onVipClickListener = onVipClickListener
        return this
    }

    /**
     * Null until onCreateContentView binds them. Uses outside the click handlers go through ?. and
     * do nothing while the views are null.
     */
    private var tvRemind: TextView? = null
    private var tvVipRemind: TextView? = null
    private var tvDownload: TextView? = null
    private var ivDownload: ImageView? = null

    private var onShareDialogClickListener: OnShareDialogClickListener? = null
    private var onDownloadClickListener: OnDownloadClickListener? = null
    private var onVipClickListener: OnVipClickListener? = null
}

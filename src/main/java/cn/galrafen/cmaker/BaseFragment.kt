/*
 * Fragment base that inflates the layout from getLayoutId, then calls initView, initListener and
 * initData in that order before returning the view. Subclasses therefore override those hooks
 * instead of onCreateView. Its IBaseView calls are forwarded to the host AppActivity only while
 * the fragment is added; otherwise they do nothing.
 */
package cn.galrafen.cmaker

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment

import cn.galrafen.cmaker.view.dialog.RemindDialog

abstract class BaseFragment : Fragment(), IBaseView {
    @LayoutRes
    abstract fun getLayoutId(): Int
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        // The view is stored before the hooks run. It is inflated with attachToRoot false because
        // the fragment manager attaches it to the container.
        convertView = inflater.inflate(getLayoutId(), container, false)
        initView(convertView)
        initListener(convertView)
        initData()
        return convertView
    }

    open fun initView(view: View) {}

    open fun initListener(view: View) {}

    open fun initData() {}

    override fun onShowLoading() {
        val activity = activity
        if (isAdded && activity != null) {
            (activity as AppActivity).onShowLoading()
        }
    }

    override fun onDismissLoading() {
        val activity = activity
        // When the fragment is not added, or the host is not an AppActivity, the call is silently
        // dropped.
        if (isAdded && activity is AppActivity) {
            activity.onDismissLoading()
        }
    }

    override fun onShowRemindDialog(
        title: String,
        content: String,
        onSureClickListener: RemindDialog.OnSureClickListener?
    ) {
        val activity = activity
        if (isAdded && activity is AppActivity) {
            activity.onShowRemindDialog(title, content, onSureClickListener)
        }
    }

    override fun onFinish() {
        val activity = activity
        if (isAdded && activity is AppActivity) {
            activity.onFinish()
        }
    }

    override fun onShowRemind(s: String) {
        val activity = activity
        if (isAdded && activity is AppActivity) {
            activity.onShowRemind(s)
        }
    }

    /**
     * Assigned only in onCreateView; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var convertView: View
}

/*
 * Declares the loading, toast, confirm-dialog and finish callbacks that AppActivity implements and
 * BaseFragment forwards to its host.
 */
package cn.galrafen.cmaker

import cn.galrafen.cmaker.view.dialog.RemindDialog

interface IBaseView {
    fun onShowLoading()
    fun onDismissLoading()
    fun onShowRemindDialog(
        title: String,
        content: String,
        onSureClickListener: RemindDialog.OnSureClickListener?
    )

    fun onFinish()
    fun onShowRemind(s: String)
}

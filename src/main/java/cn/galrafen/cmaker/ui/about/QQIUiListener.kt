/*
 * Receives QQ share results and logs each one under the qqShare tag at error level, covering
 * completion, error code, message and detail, and cancellation.
 */
package cn.galrafen.cmaker.ui.about

import android.util.Log
import com.tencent.tauth.IUiListener
import com.tencent.tauth.UiError

class QQIUiListener : IUiListener {

    override fun onComplete(response: Any) {
        Log.e("qqShare", "onComplete")
    }

    override fun onError(uiError: UiError) {
        Log.e(
            "qqShare",
            "onError:" + uiError.errorCode + " " + uiError.errorMessage + " " + uiError.errorDetail
        )
    }

    override fun onCancel() {
        Log.e("qqShare", "onCancel")
    }
}

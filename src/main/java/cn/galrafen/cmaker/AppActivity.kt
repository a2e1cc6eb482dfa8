/*
 * Base activity implementing IBaseView's feedback calls: a centered custom toast, a lazily created
 * loading popup, a second static one, a confirm dialog and finishing. synUserInfo runs a WeChat
 * login. It reads the device uuid, VIP expiry and remaining count from SpUtils. It then chains
 * three requests on a new thread (token exchange, profile fetch, login to the app's own server)
 * and handles the result on the main thread. The success handler writes the returned name, count,
 * avatar, openid and expiry back to preferences before calling the listener passed in.
 */
package cn.galrafen.cmaker

import android.content.Intent
import android.graphics.Color
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.TextView
import android.widget.Toast

import cn.galrafen.cmaker.data.net.ApiFactory
import cn.galrafen.cmaker.ui.about.H5Activity
import cn.galrafen.cmaker.utils.SpUtils
import cn.galrafen.cmaker.view.dialog.LoadingDialog
import cn.galrafen.cmaker.view.dialog.LoadingStaticDialog
import cn.galrafen.cmaker.view.dialog.RemindDialog
import cn.galrafen.imagepicklibrary.BaseActivity

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date

abstract class AppActivity : BaseActivity(), IBaseView {

    /**
     * Created on the first onShowLoading call and reused afterwards, so its setup runs once per
     * activity.
     */
    var loadingDialog: LoadingDialog? = null
    protected var staticLoadingDialog: LoadingStaticDialog? = null
    /**
     * Holds the Disposable of the login chain started by synUserInfo; each call replaces the
     * previous one.
     */
    protected var subscribe: Disposable? = null
    private var onLoginSuccessfulListener: OnLoginSuccessfulListener? = null
    var toast: Toast? = null
    private lateinit var tvRemind: TextView

    /**
     * Filled by synUserInfo from preferences and sent to the server with the login request.
     */
    var uuid: String? = null

    /**
     * Both values are computed in synUserInfo before the request starts and are read by its second
     * flatMap, so they must be set before subscribing.
     */
    private var remainCount = 0
    private var expiredTime: String? = null

    override fun onShowRemind(s: String) {
        // Empty text shows nothing. A previous toast is cancelled first, so rapid calls replace
        // the message rather than queue up.
        if (!TextUtils.isEmpty(s)) {
            toast?.cancel()
            toast = Toast.makeText(this, s, Toast.LENGTH_SHORT)
            // The custom layout is inflated anew for each toast, and its tv_remind text is set
            // before the view is attached.
            val toastRoot =
                LayoutInflater.from(this).inflate(R.layout.view_toast, null)
            tvRemind = toastRoot.findViewById(R.id.tv_remind)
            tvRemind.text = s
            toast?.apply {
                setView(toastRoot)
                setGravity(Gravity.CENTER, 0, 0)
                duration = Toast.LENGTH_SHORT
                show()
            }
        }
    }

    override fun onShowLoading() {
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog(this).apply {
                setBackgroundColor(Color.TRANSPARENT)
                setAllowDismissWhenTouchOutside(false)
                setBackPressEnable(false)
                // If the popup's back-pressed callback fires, the popup is dismissed and the whole
                // activity is finished, not just the dialog.
                setOnBackPressedListener(object : LoadingDialog.OnBackPressedListener {
                    override fun onBackPressed() {
                        dismiss()
                        finish()
                    }

                })
            }
        }
        // Showing happens on every call, including when the dialog already existed.
        loadingDialog?.showPopupWindow()
    }

    override fun onDismissLoading() {
        loadingDialog?.dismiss()
    }

    override fun onFinish() {
        finish()
    }

    override fun onShowRemindDialog(
        title: String,
        content: String,
        onSureClickListener: RemindDialog.OnSureClickListener?
    ) {
        // A new RemindDialog is built per call; a null listener is passed through as is.
        RemindDialog(this).apply {
            setMessage(title, content)
            setOnSureClickListener(onSureClickListener)
            showPopupWindow()
        }
    }

    protected fun onShowStaticLoading() {
        if (staticLoadingDialog == null) {
            staticLoadingDialog = LoadingStaticDialog(this)
        }
        staticLoadingDialog?.showPopupWindow()
    }

    protected fun onDismissStaticLoading() {
        // Dismisses only when the dialog was created and is showing, so calling this before
        // onShowStaticLoading does nothing.
        if (staticLoadingDialog != null && staticLoadingDialog!!.isShowing) {
            staticLoadingDialog?.dismiss()
        }
    }

    protected open fun openBrowser(url: String, title: String) {
        // The address and title travel as extras under the keys "url" and "title".
        val intent = Intent(this, H5Activity::class.java)
        intent.putExtra("url", url)
        intent.putExtra("title", title)
        startActivity(intent)
    }


    /**
     * 用来同步服务器中的用户信息
     */
    fun synUserInfo(wxCode: String, onLoginSuccessfulListener: OnLoginSuccessfulListener) {
        // First request: exchanges the login code for an access token and openid through the
        // WeChat OAuth endpoint.
        val wxAccessTokenGetUrl =
            "https://api.weixin.qq.com/sns/oauth2/access_token?appid=YOUR_WX_APP_ID&secret=YOUR_WX_APP_SECRET&code=$wxCode&grant_type=authorization_code"



        // Device id from preferences, falling back to the same value as Constant.UUID_DEFAULT when
        // none is stored.
        uuid = SpUtils.getString(CMApplication.getContext(), "sp_phone_uuid", "uuid_00000_0000")


        //region 获取vip过期时间和剩余上传次数
        // 计算VIP过期时间，传递给服务器
        val vipExpiresDate = SpUtils.getLong(CMApplication.getContext(), "vip_expires_date", 0L)
        // An expiry in milliseconds not earlier than now is sent as its yyyy-MM-dd date; otherwise
        // a fixed past date is sent. With the default 0L the check fails, so "1999-01-01 12:00:00"
        // is used.
        if (vipExpiresDate >= Date().time) {
            val expiresDate = Date(vipExpiresDate)
            expiredTime = SimpleDateFormat("yyyy-MM-dd").format(expiresDate)
        } else {
            expiredTime = "1999-01-01 12:00:00"
        }
        //得到剩余次数
        remainCount = SpUtils.getInt(this, "remain_count", 0)
        // A stored count above 9999 is replaced before sending. For 10000, the server receives 0
        // with expiry "2221-12-31 12:00:00".
        if (remainCount > 9999) {
            remainCount = 0
            expiredTime = "2221-12-31 12:00:00"
        }
        //endregion

        subscribe =
            ApiFactory.getCMakerApi()
                .wxLogin(wxAccessTokenGetUrl).subscribeOn(Schedulers.newThread())
                .flatMap { wxLoginBean ->
                    val wxUserInfoUrl =
                        "https://api.weixin.qq.com/sns/userinfo?access_token=" + wxLoginBean.access_token + "&openid=" + wxLoginBean.openid
                    // Second request: the token and openid from the first response fetch the
                    // profile. flatMap keeps the three calls strictly in sequence, and a failure
                    // at any step skips straight to the error handler.
                    ApiFactory.getCMakerApi().wxUserInfo(wxUserInfoUrl)
                }
                .flatMap { wxUserInfo ->
                    ApiFactory.getCMakerApi()
                        .wxLogin(
                            wxUserInfo.openid,
                            wxUserInfo.nickname,
                            wxUserInfo.sex,
                            wxUserInfo.province,
                            wxUserInfo.city,
                            wxUserInfo.country,
                            wxUserInfo.headimgurl,
                            wxUserInfo.unionid,
                            remainCount,
                            uuid,
                            expiredTime
                        )
                }.observeOn(AndroidSchedulers.mainThread())
                .subscribe({ bean ->
                    onShowRemind(bean.data.nickname + "登录成功")
                    // The server's reply, not the values sent, becomes the stored name, count,
                    // avatar and openid.
                    SpUtils.put(this, Constant.USER_NAME, bean.data.nickname)
                    SpUtils.put(this, Constant.REMAIN_COUNT, bean.data.remainCount)
                    SpUtils.put(this, Constant.USER_HEAD_IMG_URL, bean.data.headimgurl)
                    SpUtils.put(this, Constant.WX_OPEN_ID, bean.data.openid)
                    //将得到的过期时间设置到本地
                    val strVipExpiresDate = bean.data.expiredTime
                    // An empty expiry leaves the stored vip_expires_date unchanged. A value that
                    // fails yyyy-MM-dd parsing is only logged and also leaves it unchanged.
                    if (!TextUtils.isEmpty(strVipExpiresDate)) {
                        val vipExpires = SimpleDateFormat("yyyy-MM-dd")
                        try {
                            SpUtils.put(
                                CMApplication.getContext(),
                                "vip_expires_date",
                                vipExpires.parse(strVipExpiresDate).time
                            )
                        } catch (e: ParseException) {
                            e.printStackTrace()
                        }
                    }
                    // The listener given to this call runs after preferences are written, even
                    // when expiry parsing failed.
                    onLoginSuccessfulListener.loginSuccess()
                }, { t ->
                    t.printStackTrace()
                    // On any failure in the chain, the error message is shown as a toast and the
                    // listener is not called.
                    onShowRemind("登录失败：" + t.message)
                })
    }

    fun setOnLoginSuccessfulListener(onLoginSuccessfulListener: OnLoginSuccessfulListener?) {
        this.onLoginSuccessfulListener = onLoginSuccessfulListener
    }

    /**
     * Callback that synUserInfo uses to report a completed login.
     */
    interface OnLoginSuccessfulListener {
        fun loginSuccess()
    }
}

/*
 * Shows a splash screen for two seconds, then opens MainActivity and finishes. While waiting, it
 * creates a device identifier once and fetches remote settings, copying them into stored values.
 * onDestroy cancels both the pending timer task and the settings request.
 */
package cn.galrafen.cmaker

import android.content.Intent
import android.os.Build

import cn.galrafen.cmaker.data.bmob.SettingBean
import cn.galrafen.cmaker.data.net.ApiFactory
import cn.galrafen.cmaker.utils.SpUtils
import cn.galrafen.cmaker.utils.StringUtils

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.Date
import java.util.Locale
import java.util.Timer
import java.util.TimerTask

class WelcomeActivity : AppActivity() {

  private var disposable: Disposable? = null
  private val timer = Timer()

  override fun getLayoutId(): Int
    = R.layout.activity_welcome

  override fun initView() {

  }

  override fun initData() {
    super.initData()
    // run executes on the Timer's own background thread, not the main thread.
    val task: TimerTask = object : TimerTask() {
      override fun run() {
        val intent = Intent(this@WelcomeActivity, MainActivity::class.java)
        startActivity(intent)
        finish()
      }
    }
    // The delay is fixed at 2000 ms and does not wait for the settings request.
    timer.schedule(task, 2000)

    val uuid = SpUtils.getString(this, "sp_phone_uuid", "uuid_00000_0000")
    // The default value means no identifier has been saved yet, so one is built only on first
    // launch and reused afterwards.
    if (StringUtils.equal(uuid, "uuid_00000_0000")) {
      val phoneUUid = StringBuilder()
      phoneUUid.append("huawei")
      // A result looks like "huawei-<brand>-<millis>". If the brand step throws, whatever was
      // appended before the failure remains and the timestamp still follows.
      try {
        phoneUUid.append("-").append(Build.BRAND.lowercase(Locale.getDefault())).append("-")
      } catch (e: Exception) {
        e.printStackTrace()
      }
      phoneUUid.append(Date().time)

      SpUtils.put(this, "sp_phone_uuid", phoneUUid.toString())
    }

    disposable = ApiFactory.getCMakerApi().getSettingInfo()
        .subscribeOn(Schedulers.newThread())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe({ bean ->
          when {
            // Only a result code of 200 copies the settings; other codes and errors are ignored,
            // leaving earlier stored values in place.
            bean != null && bean.resultCode == 200 -> {
              val settingInfo: SettingBean.SettingInfo = bean.data
              // isCharge is stored as a Boolean, true only when the server sends 1.
              SpUtils.put(this, "is_charge", settingInfo.isCharge == 1)
              SpUtils.put(this, "sp_price_to_pay", settingInfo.singlePrice)
              SpUtils.put(this, "sp_prohibited_key", settingInfo.prohibitedKey)
              SpUtils.put(this, "sp_update_charge_url", settingInfo.chargeVersionUrl)
              SpUtils.put(this, "sp_app_share_url_wandoujia", settingInfo.appShareUrl)
              SpUtils.put(this, "useless_channel_version", settingInfo.uselessCV)
              SpUtils.put(this, "sp_auditing_channel", settingInfo.auditingChannel)
              SpUtils.put(this, "sp_free_channel_version", settingInfo.freeChannelVersion)
              SpUtils.put(this, "VIP_PRICE", settingInfo.vipPrice)
              SpUtils.put(this, "authority_type", settingInfo.authorityType)
            }
          }
        }, { e ->
        })
  }

  override fun onDestroy() {
    super.onDestroy()
    if (disposable != null) disposable!!.dispose()
    // Cancelling the timer drops the pending task if the activity is destroyed within the first
    // two seconds.
    timer.cancel()
  }
}

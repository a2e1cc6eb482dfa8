/*
 * Hosts three fragments in a non-swipeable pager switched by the bottom navigation bar, gates
 * first launch behind a protocol dialog, and checks a remote endpoint for a newer version.
 * initView builds the pages and then either shows the dialog or goes straight to checkUpdate.
 * Accepting the dialog records the choice, initializes the SDKs and runs the same check.
 * checkUpdate throttles automatic checks with stored timestamps, decides whether an update is
 * forced, hands the download to DownloadManager and records the outcome. The back key needs two
 * presses within two seconds to finish the activity.
 */
package cn.galrafen.cmaker

import android.content.Intent
import android.graphics.Color
import android.view.KeyEvent
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2

import cn.galrafen.cmaker.data.net.ApiFactory
import cn.galrafen.cmaker.ui.about.H5Activity
import cn.galrafen.cmaker.ui.about.MineFragment
import cn.galrafen.cmaker.ui.home.HomeFragment
import cn.galrafen.cmaker.ui.home.HomePageAdapter
import cn.galrafen.cmaker.ui.home.MainFragment
import cn.galrafen.cmaker.utils.SpUtils
import cn.galrafen.cmaker.utils.StringUtils
import cn.galrafen.cmaker.view.dialog.UserProtocolDialog

import com.azhon.appupdate.config.UpdateConfiguration
import com.azhon.appupdate.listener.OnDownloadListenerAdapter
import com.azhon.appupdate.manager.DownloadManager
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.tencent.tauth.Tencent

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.Date
import java.util.Locale

import kotlin.math.abs

class MainActivity : AppActivity() {

  lateinit var navView: BottomNavigationView
  private lateinit var vpContainer: ViewPager2
  /**
   * Page order here matches the indices 0, 1 and 2 chosen in initListener, so reordering the adds
   * changes which tab opens which page.
   */
  private val fgList = arrayListOf<Fragment>()

  override fun initView() {
    navView = findViewById(R.id.nav_view)
    vpContainer = findViewById(R.id.vp_container)
    fgList.add(MainFragment())
    fgList.add(HomeFragment())
    fgList.add(MineFragment())
    vpContainer.adapter = HomePageAdapter(supportFragmentManager, lifecycle, fgList)
    // With three pages a limit of 4 keeps every page created, so switching tabs never rebuilds a
    // fragment.
    vpContainer.offscreenPageLimit = fgList.size + 1

    // The flag defaults to false, so the dialog appears until the user accepts; once it is stored
    // as true, later launches go straight to the update check.
    if (!SpUtils.getBoolean(this, "is_not_show_notice_again", false)) {
      UserProtocolDialog(this)
          .setOnOptionClickListener(object : UserProtocolDialog.OnOptionClickListener {
            override fun onSureClick(dialog: UserProtocolDialog) {
              // The flag is written first, so acceptance is kept even if the calls after it throw.
              SpUtils.put(this@MainActivity, "is_not_show_notice_again", true)
              dialog.dismiss()
              (CMApplication.getContext() as CMApplication).initSDK()
              checkUpdate(true, false)
            }

            override fun onCancelClick(dialog: UserProtocolDialog) {
              dialog.dismiss()
              // Declining closes the activity, so nothing else runs without acceptance.
              finish()
            }

            override fun onServerClick(dialog: UserProtocolDialog) {
              val intent = Intent(baseContext, H5Activity::class.java)
              // Both links open bundled asset pages in H5Activity and leave the dialog open.
              intent.putExtra("url", "file:///android_asset/web/user_protocol.html")
              intent.putExtra("title", "用户服务协议")
              startActivity(intent)
            }

            override fun onSecretClick(dialog: UserProtocolDialog) {
              val intent = Intent(baseContext, H5Activity::class.java)
              intent.putExtra("url", "file:///android_asset/web/private_protocol.html")
              intent.putExtra("title", "隐私政策声明")
              startActivity(intent)
            }
          })
          .showPopupWindow()
    } else {
      checkUpdate(true, false)
    }
  }

  override fun getLayoutId(): Int
    = R.layout.activity_main

  override fun initListener() {
    super.initListener()
    // Swiping is off, so pages change only through the navigation listener below.
    vpContainer.isUserInputEnabled = false//禁止ViewPager滑动
    navView.setOnNavigationItemSelectedListener { item ->
      when (item.itemId) {
        R.id.navigation_home -> {
          vpContainer.setCurrentItem(0, false)
        }
        R.id.navigation_dashboard -> {
          vpContainer.setCurrentItem(1, false)
        }
        R.id.navigation_notifications -> {
          vpContainer.setCurrentItem(2, false)
        }
        else -> {
        }
      }
      // Returning true for every id, including unknown ones, marks the tapped item as selected.
      true
    }
  }

  override fun initData() {
    super.initData()
  }

  /**
   * Assigned each time checkUpdate finds a newer version.
   */
  private var manager: DownloadManager? = null //创建更新服务

  /**
   * With isAuto true the check is silent and throttled; with isAuto false it shows a loading
   * indicator and always queries. isShowRemind matters only when no newer version exists.
   */
  fun checkUpdate(isAuto: Boolean, isShowRemind: Boolean) {
    if (isAuto) {
      val lastCheckTime = SpUtils.getLong(this, "sp_lasted_check_update_time", 0L)
      val isForceUpdate = SpUtils.getInt(this, "sp_is_force_update", 0) == 1
      // The window is 2 * 24 * 60 * 60 * 1000 = 172800000 ms, two days. abs also skips the check
      // when the stored time lies in the future, and the default 0 means the first check always
      // runs. A stored forced flag bypasses the window.
      if (abs(Date().time - lastCheckTime) < 2 * 24 * 60 * 60 * 1000 && !isForceUpdate) return
    }

    if (!isAuto) {
      // Loading is shown only for manual checks, and the result and error paths below dismiss it
      // under the same condition.
      onShowLoading()
    }

    ApiFactory.getCMakerApi().checkUpdate()
        .subscribeOn(Schedulers.newThread())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe({ bean ->
          if (!isAuto) {
            onDismissLoading()
          }
          // A missing body or data ends the handler without touching stored values.
          if (bean == null || bean.data == null) return@subscribe
          // The server version is compared with the fixed code 101: for example, 102 counts as
          // newer and 101 does not.
          if (bean.data!!.newVersionCode > 101) {
            //有更新
            val flavorForced =
                (bean.data!!.isForceUpdate == 1) || bean.data!!.flavorMustUpdate.contains(
                    "huawei".lowercase())
            val versionCode: Int = bean.data!!.newVersionCode
            val versionName: String = bean.data!!.newVersionName
            val apkSize: String = bean.data!!.size.toString()
            val apkUrl: String = bean.data!!.downloadUrl
            var isForceUpdate: Int? = bean.data!!.isForceUpdate
            //添加强制更新批次
            if (StringUtils.isNotEmpty(bean.data!!.flavorMustUpdate)) {
              val s = bean.data!!.flavorMustUpdate!!.split("-")
              for (value in s) {
                if (StringUtils.equal("huawei".lowercase(Locale.ROOT),
                        value.lowercase(Locale.ROOT)) || StringUtils.equal(
                        "1.0.1".lowercase(Locale.ROOT),
                        value.lowercase(Locale.ROOT)) || StringUtils.equal(
                        "huawei".lowercase(Locale.ROOT) + "_" + "1.0.1".lowercase(
                            Locale.ROOT), value.lowercase(Locale.ROOT))) {
                  isForceUpdate = 1
                }
              }
            }
            val baseConfig: UpdateConfiguration = UpdateConfiguration()
                .setEnableLog(true)
                .setJumpInstallPage(true)
                .setDialogButtonTextColor(Color.WHITE)
                .setShowNotification(true)
                .setShowBgdToast(false)
                .setForcedUpgrade(isForceUpdate != null && isForceUpdate == 1)
                .setButtonClickListener(this)
                .setOnDownloadListener(object : OnDownloadListenerAdapter() {
                  override fun downloading(max: Int, progress: Int) {
                  }
                })
            // The manager is configured with the values read above and started by download().
            manager = DownloadManager.getInstance(this)
            manager?.run {
              setApkName("${this@MainActivity.resources.getString(R.string.app_name)}.apk")
                  .setApkUrl(apkUrl)
                  .setSmallIcon(R.mipmap.ic_launcher)
                  .setShowNewerToast(!isAuto)
                  .setConfiguration(baseConfig)
                  .setApkVersionCode(versionCode)
                  .setApkVersionName(versionName)
                  .setApkSize(apkSize)
                  .setApkDescription("优化应用使用体验")
                  .download()
            }
            // Saving the forced flag makes the next automatic check ignore the two-day window,
            // until a check with no update resets it to 0 below.
            SpUtils.put(this, "sp_is_force_update", isForceUpdate)
            SpUtils.put(this, "sp_flavor_must_update", bean.data!!.flavorMustUpdate)
            // This key is the one the throttle reads at the start of the method.
            SpUtils.put(this, "sp_lasted_check_update_time", Date().time)
          } else {
            //没有更新
            if (isShowRemind) {
              onShowRemind("当前已是最新版本！")
            }
            // Clearing the flag lets the two-day window apply again.
            SpUtils.put(this, "sp_is_force_update", 0)
          }
          SpUtils.put(this, "sp_flavor_must_update", bean.data!!.flavorMustUpdate)
          SpUtils.put(this, "sp_lasttime_check_update", Date().time)
        }, { throwable ->
          onShowRemind(throwable.message ?: throwable.toString())
          if (!isAuto) {
            onDismissLoading()
          }
        })
  }

  private var firstClickTime: Long = 0

  override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
    if (hasWindowFocus() && keyCode == KeyEvent.KEYCODE_BACK) {
      if (event != null && event.action == KeyEvent.ACTION_DOWN) {
        // firstClickTime starts at 0, so the first press always shows the hint. A second press
        // within 2000 ms of it finishes the activity; a later press restarts the timer.
        if (System.currentTimeMillis() - firstClickTime > 2000) {
          Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show()
          firstClickTime = System.currentTimeMillis()
        } else {
          finish()
        }
        // Consuming the down event keeps the default back handling from also closing the activity.
        return true
      }
    }
    // Other keys, key-up events and presses without window focus fall through to the default
    // handling.
    return super.onKeyDown(keyCode, event)
  }

  private fun initWx() {
    CMApplication.wxapi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true);
    CMApplication.wxapi.registerApp("YOUR_WX_APP_ID");
  }

  private fun initQQ() {
    CMApplication.mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", applicationContext);
  }

}

/*
 * Shows the settings screen: four rows open the protocol chooser dialog or the about,
 * personal-info and third-party SDK screens, and two buttons log out or delete the account.
 * Whether those two buttons show depends on whether a user name is stored in shared preferences,
 * checked again on each onResume. Log-out clears the stored account keys locally after the user
 * confirms. Account deletion first sends the stored open id to the remote API on a new thread, and
 * clears the same keys only when the result code is 200. The Disposable from that request is
 * disposed in onDestroy, so its callbacks do not run after the screen is destroyed.
 */
package cn.galrafen.cmaker.ui.about;

import android.content.Intent;
import android.view.View;
import android.widget.Button;

import cn.galrafen.cmaker.AppActivity;
import cn.galrafen.cmaker.R;
import cn.galrafen.cmaker.data.bmob.WxUserInfoBean;
import cn.galrafen.cmaker.data.net.ApiFactory;
import cn.galrafen.cmaker.utils.SpUtils;
import cn.galrafen.cmaker.utils.StringUtils;
import cn.galrafen.cmaker.view.CommonTitleView;
import cn.galrafen.cmaker.view.CustomKeyValueView;
import cn.galrafen.cmaker.view.dialog.ProtocolChooseDialog;
import cn.galrafen.cmaker.view.dialog.RemindDialog;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class SettingActivity extends AppActivity implements View.OnClickListener,
                                                                      CommonTitleView.OnCommonTitleBackClickListener {

    private
    CommonTitleView      ctvTitle;
    private
    CustomKeyValueView   ckvAboutUs;
    private
    CustomKeyValueView   ckvProtocol;
    private
    Button btnLogout;
    /**
     * Holds only the latest deletion request; a second confirmed deletion replaces this reference,
     * so onDestroy disposes only the most recent one.
     */
    private Disposable subscribe;
    private CustomKeyValueView ckvPersonalInfo;
    private Button btnLogoff;
    private CustomKeyValueView ckvThirdSdk;


    @Override
    public int getLayoutId() {
        return R.layout.activity_setting;
    }

    @Override
    public void initView() {
        ctvTitle = findViewById(R.id.ctv_title);
        ckvAboutUs = findViewById(R.id.ckv_about_us);
        ckvProtocol = findViewById(R.id.ckv_secret);
        ckvPersonalInfo = findViewById(R.id.ckv_person_info);
        ckvThirdSdk = findViewById(R.id.ckv_sdk);
        btnLogout = findViewById(R.id.btn_logout);
        btnLogoff = findViewById(R.id.btn_logoff);
    }

    @Override
    public void initListener() {
        super.initListener();
        ctvTitle.setOnCommonTitleBackClickListener(this);
        // All six views share this activity as listener, and onClick tells them apart by view id;
        // the back arrow in the title goes through onTitleBackClick instead.
        ckvAboutUs.setOnClickListener(this);
        ckvProtocol.setOnClickListener(this);
        ckvPersonalInfo.setOnClickListener(this);
        ckvThirdSdk.setOnClickListener(this);
        btnLogoff.setOnClickListener(this);
        btnLogout.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // An empty or missing user_name means no one is logged in, so both account buttons are
        // hidden. Checking in onResume rather than initView also picks up changes made while this
        // screen was in the background.
        if (StringUtils.isNotEmpty(SpUtils.getString(this, "user_name", ""))){
            btnLogout.setVisibility(View.VISIBLE);
            btnLogoff.setVisibility(View.VISIBLE);
        }else{
            btnLogout.setVisibility(View.GONE);
            btnLogoff.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Ids not listed here fall through the switch with no action.
        switch (v.getId()) {
            case R.id.ckv_secret:
                ProtocolChooseDialog dialog = new ProtocolChooseDialog(this);
                dialog.showPopupWindow();
                break;
            case R.id.ckv_about_us:
                startActivity(new Intent(this, AboutUsActivity.class));
                break;
            case R.id.ckv_person_info:
                startActivity(new Intent(this, SettingPersonalInfoGetActivity.class));
                break;
            case R.id.ckv_sdk:
                startActivity(new Intent(this, SettingThirdSDKActivity.class));
                break;
            case R.id.btn_logout:
                RemindDialog logoutDialog = new RemindDialog(this);
                logoutDialog.setMessage("", "您确定要退出登录吗？");
                logoutDialog.setOnSureClickListener(new RemindDialog.OnSureClickListener() {
                    @Override
                    public void onSureClicked(RemindDialog dialog) {
                        // The buttons are hidden at once because onResume will not run again while
                        // the screen stays in front.
                        btnLogout.setVisibility(View.GONE);
                        btnLogoff.setVisibility(View.GONE);
                        // Resets the same six keys with the same values as the deletion success
                        // path below; a key added to one path must be added to the other or it
                        // survives that path.
                        SpUtils.put(SettingActivity.this, "sp_free_forever", false);
                        SpUtils.put(SettingActivity.this, "remain_count", 0);
                        SpUtils.put(SettingActivity.this, "user_name", "");
                        SpUtils.put(SettingActivity.this, "vip_expires_date", 1L);
                        SpUtils.put(SettingActivity.this, "user_head_img_url", "");
                        SpUtils.put(SettingActivity.this, "wx_open_id", "");
                        onShowRemind("退出登录成功！");
                        dialog.dismiss();
                    }
                });
                logoutDialog.setOnCancelClickListener(new RemindDialog.OnCancelClickListener() {
                    @Override
                    public void onCancelClicked(RemindDialog dialog) {
                        dialog.dismiss();
                    }
                });
                logoutDialog.showPopupWindow();
                break;
            case R.id.btn_logoff:
                RemindDialog logoffDialog = new RemindDialog(this);
                logoffDialog.setMessage("","注销账户后，您的VIP等相关信息将无法恢复，您确定要注销本账户吗？");
                logoffDialog.setOnSureClickListener(new RemindDialog.OnSureClickListener() {
                    @Override
                    public void onSureClicked(RemindDialog dialog) {
                        // The loading indicator goes up before the request starts; the success,
                        // non-200 and error paths all dismiss both the dialog and the loading
                        // indicator.
                        onShowLoading();
                        // Sends the stored open id, or an empty string if none is stored. The
                        // request runs on a new thread and its result is delivered on the main
                        // thread so the callbacks can change views.
                        subscribe = ApiFactory.getCMakerApi().logoffWxUserInfo(SpUtils.getString(SettingActivity.this, "wx_open_id", ""))
                                                                     .subscribeOn(Schedulers.newThread())
                                                                     .observeOn(AndroidSchedulers.mainThread())
                                                                     .subscribe(new Consumer<WxUserInfoBean>() {
                                                                         @Override
                                                                         public void accept(WxUserInfoBean wxUserInfoBean) throws Exception {
                                                                             // Only result code 200 counts as success. Any other
                                                                             // code is appended to the failure message, so a code
                                                                             // of 500 shows the message text followed by "500",
                                                                             // and local account state stays as it was.
                                                                             if (wxUserInfoBean.getResultCode() == 200) {
                                                                                 btnLogout.setVisibility(View.GONE);
                                                                                 btnLogoff.setVisibility(View.GONE);
                                                                                 SpUtils.put(SettingActivity.this, "sp_free_forever", false);
                                                                                 SpUtils.put(SettingActivity.this, "remain_count", 0);
                                                                                 SpUtils.put(SettingActivity.this, "user_name", "");
                                                                                 SpUtils.put(SettingActivity.this, "vip_expires_date", 1L);
                                                                                 SpUtils.put(SettingActivity.this, "user_head_img_url", "");
                                                                                 SpUtils.put(SettingActivity.this, "wx_open_id", "");
                                                                                 onShowRemind("注销账户成功！");
                                                                             } else {
                                                                                 onShowRemind("注销账户失败：" + wxUserInfoBean.getResultCode());
                                                                             }
                                                                             dialog.dismiss();
                                                                             onDismissLoading();
                                                                         }
                                                                     }, new Consumer<Throwable>() {
                                                                         @Override
                                                                         public void accept(Throwable throwable) throws Exception {
                                                                             // Network or parsing errors land here; nothing
                                                                             // stored locally is cleared, so the user remains
                                                                             // logged in.
                                                                             onShowRemind("注销账户失败：" + throwable.getMessage());
                                                                             dialog.dismiss();
                                                                             onDismissLoading();
                                                                         }
                                                                     });
                    }
                });
                logoffDialog.setOnCancelClickListener(new RemindDialog.OnCancelClickListener() {
                    @Override
                    public void onCancelClicked(RemindDialog dialog) {
                        dialog.dismiss();
                    }
                });
                logoffDialog.showPopupWindow();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The check skips the case where no deletion was ever started (null) or the request
        // already finished and was disposed.
        if (subscribe != null && !subscribe.isDisposed()) {
            subscribe.dispose();
        }
    }

    @Override
    public void onTitleBackClick() {
        // The title's back arrow closes this screen, the same as the system back button.
        finish();
    }

}

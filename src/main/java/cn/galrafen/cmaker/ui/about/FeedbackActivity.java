/*
 * Collects feedback text and optional contact details, then posts them with the device's identity
 * to a fixed feedback address through the shared CMakerApi client. The submit click validates
 * first: empty content stops with a reminder, and empty contact details open a warning dialog
 * whose confirm button is the other way into submitFeedback. The request runs off the main thread
 * and its outcome is shown as a reminder, with the loading indicator dismissed on success, server
 * error and failure alike.
 */
package cn.galrafen.cmaker.ui.about;

import android.annotation.SuppressLint;
import android.os.Build;
import android.widget.Button;
import android.widget.EditText;

import cn.galrafen.cmaker.AppActivity;
import cn.galrafen.cmaker.R;
import cn.galrafen.cmaker.data.bmob.FeedbackBean;
import cn.galrafen.cmaker.data.net.ApiFactory;
import cn.galrafen.cmaker.utils.SpUtils;
import cn.galrafen.cmaker.utils.StringUtils;
import cn.galrafen.cmaker.view.CommonTitleView;
import cn.galrafen.cmaker.view.dialog.RemindDialog;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class FeedbackActivity extends AppActivity implements CommonTitleView.OnCommonTitleBackClickListener {


    private CommonTitleView ctvTitle;
    private EditText        etContent;
    private EditText etContactType;
    private Button   btnSubmit;



    @Override
    public int getLayoutId() {
        return R.layout.activity_feedback;
    }

    @Override
    public void initView() {
        ctvTitle = findViewById(R.id.ctv_title);
        etContent = findViewById(R.id.et_content);
        etContactType = findViewById(R.id.et_contact_type);
        btnSubmit = findViewById(R.id.btn_submit);
    }

    @Override
    public void initListener() {
        super.initListener();
        ctvTitle.setOnCommonTitleBackClickListener(this);

        btnSubmit.setOnClickListener(view -> {
            // Content is checked before contact, so a missing message is reported even when both
            // fields are empty.
            if (StringUtils.isEmpty(etContent.getText().toString())) {
                onShowRemind(getString(R.string.please_input_feedback_content));
                return;
            }

            if (StringUtils.isEmpty(etContactType.getText().toString())) {
                // Only the confirm button goes on to submitFeedback; cancel just closes the dialog
                // and leaves the typed text in place.
                RemindDialog dialog = new RemindDialog(FeedbackActivity.this);
                dialog.setMessage("重要提示：", "如果您反馈的是付款问题，请务必留下联系方式，或者直接联系我们（在“关于我们”中获取联系方式）");
                dialog.setSureBtnText("直接提交").setCancelBtnText("返回")
                        .setOnSureClickListener(new RemindDialog.OnSureClickListener() {
                            @Override
                            public void onSureClicked(RemindDialog dialog) {
                                dialog.dismiss();
                                submitFeedback();
                            }
                        })
                        .setOnCancelClickListener(new RemindDialog.OnCancelClickListener() {
                            @Override
                            public void onCancelClicked(RemindDialog dialog) {
                                dialog.dismiss();
                            }
                        }).showPopupWindow();
                return;
            }

            submitFeedback();
        });
    }

    @SuppressLint("CheckResult")
    private void submitFeedback() {
        // The phone info string joins these as brand, model, release and SDK level; for example
        // BRAND X, MODEL Y, RELEASE 10 and SDK 29 give "X Y 10-29".
        String   brand      = android.os.Build.BRAND;//设备厂商
        String   model      = android.os.Build.MODEL;// 设备型号
        String   release    = android.os.Build.VERSION.RELEASE;// 系统版本
        int      sdkVersion = Build.VERSION.SDK_INT;
        // Falls back to a fixed placeholder id when nothing is stored under sp_phone_uuid.
        String   uuid       = SpUtils.getString(this, "sp_phone_uuid", "uuid_00000_0000");
        // Loading is shown before the call so it covers the network wait; each result branch below
        // dismisses it.
        onShowLoading();
        // The absolute address passed as @Url replaces the client's base URL, so this request goes
        // to a different server path than the relative endpoints.
        ApiFactory.getCMakerApi()
                .commitFeedback("https://server.example/sealserver/commitFeedback",
                        uuid,
                        "趣证APP：" + etContent.getText().toString(),
                        "1.0.1 huawei",
                        brand + " " + model + " " + release + "-" + sdkVersion,
                        etContactType.getText().toString())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<FeedbackBean>() {
                    @Override
                    public void accept(FeedbackBean feedbackBean) throws Exception {
                        if (feedbackBean != null) {
                            // A resultCode of 200 counts as success; any other code shows the
                            // server's own msg text.
                            if (feedbackBean.getResultCode() == 200) {
                                onShowRemind(getString(R.string.submit_successfully_and_thank_for_your_feedback));
                                onFinish();
                            } else {
                                onShowRemind(feedbackBean.getMsg());
                            }
                        } else {
                            onShowRemind("提交失败，请到关于我们中获取联系方式联系我们");
                        }
                        onDismissLoading();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Network and parsing failures land here, on the main thread because of
                        // observeOn, so the view calls are made there.
                        onDismissLoading();
                        onShowRemind("提交失败：" + throwable.getMessage());
                    }
                });
    }


    @Override
    public void onTitleBackClick() {
        finish();
    }
}

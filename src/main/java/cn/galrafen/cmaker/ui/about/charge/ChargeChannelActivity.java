/*
 * initView reads the plan, shows its price and registers for EventBus. Each pay button then starts
 * one Rx chain on a new thread, and every outcome of either chain goes through finishPay, which
 * sends a pay record before it returns the result. The WeChat path hands the request to the WeChat
 * app and then waits, with wxPayPending set, for onWxPayResp; the Alipay path gets its result
 * inside the chain. The latest chain is kept in disposable so that onDestroy can stop it, and
 * onDestroy also unregisters from EventBus.
 */
package cn.galrafen.cmaker.ui.about.charge;

import android.content.Intent;
import android.widget.TextView;

import cn.galrafen.cmaker.AppActivity;
import cn.galrafen.cmaker.CMApplication;
import cn.galrafen.cmaker.Constant;
import cn.galrafen.cmaker.R;
import cn.galrafen.cmaker.data.net.ApiFactory;
import cn.galrafen.cmaker.utils.SpUtils;
import cn.galrafen.cmaker.view.CommonTitleView;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.math.BigDecimal;
import java.util.Map;
import java.util.UUID;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Pays the plan it is given (extras "label" and "price" in fen) by WeChat Pay or Alipay, records
 * the outcome on the server and returns 200 with "pay_result_code" (Constant.PAY_RESULT_*) and
 * "pay_result_msg". WeChat Pay's answer comes back as a PayResp posted by WXPayEntryActivity.
 */
public class ChargeChannelActivity extends AppActivity {

    /**
     * The plan label. It is sent unchanged to the prepay, sign and pay-record calls.
     */
    private String label;
    /**
     * The price in fen, used both for ordering and for the pay record.
     */
    private long price;
    /**
     * True only between a sendReq that WeChat accepted and the first PayResp that arrives; it
     * tells onWxPayResp whether a payment from this screen is waiting.
     */
    private boolean wxPayPending;
    /**
     * Each new chain replaces this field, so onDestroy disposes the most recent one.
     */
    private Disposable disposable;

    @Override
    public int getLayoutId() {
        return R.layout.activity_charge_channel;
    }

    @Override
    public void initView() {
        label = getIntent().getStringExtra("label");
        // A missing extra gives 0. The next line shows the price in yuan: 490 becomes 4.90, then
        // 4.9, shown as ¥4.9.
        price = getIntent().getLongExtra("price", 0);
        ((TextView) findViewById(R.id.tv_price)).setText("¥" + BigDecimal.valueOf(price, 2).stripTrailingZeros().toPlainString());
        // Registration is needed for onWxPayResp to get PayResp events; onDestroy unregisters.
        EventBus.getDefault().register(this);
    }

    @Override
    public void initListener() {
        ((CommonTitleView) findViewById(R.id.ctv_title)).setOnCommonTitleBackClickListener(this::onBackPressed);
        findViewById(R.id.ll_wx_pay).setOnClickListener(v -> payByWx());
        findViewById(R.id.ll_ali_pay).setOnClickListener(v -> payByAli());
    }

    /**
     * Two server calls run in sequence: one gets a prepay id for the plan, then one signs that id
     * with this nonce and timestamp. The result is a PayReq, and the payment's outcome arrives
     * later through onWxPayResp.
     */
    private void payByWx() {
        // Without the WeChat app the payment ends at once as an error, and it is still recorded.
        if (CMApplication.wxapi == null || !CMApplication.wxapi.isWXAppInstalled()) {
            finishPay(Constant.PAY_RESULT_ERR, "未安装微信");
            return;
        }
        onShowLoading();
        // The nonce is a random UUID without its dashes (32 hex characters), and the timestamp is
        // in seconds. Both go to the sign call and into the PayReq unchanged, so the server's
        // signature covers the same values that the request carries.
        String nonceStr = UUID.randomUUID().toString().replace("-", "");
        String timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
        // The flatMap makes the sign call wait for the prepay id, and both calls run off the main
        // thread.
        disposable = ApiFactory.getCMakerApi().obtainWxPrepayId(Constant.APP_TYPE, label, price)
                .subscribeOn(Schedulers.newThread())
                .flatMap(body -> {
                    // If the answer has no data string, data() throws, and the chain goes to the
                    // error handler below.
                    String prepayId = data(body);
                    return ApiFactory.getCMakerApi().obtainWxSign(Constant.APP_TYPE, prepayId, nonceStr, timeStamp)
                            .map(signBody -> {
                                PayReq req = new PayReq();
                                req.appId = "YOUR_WX_APP_ID";
                                req.partnerId = "YOUR_WX_PARTNER_ID";
                                req.prepayId = prepayId;
                                req.packageValue = "Sign=WXPay";
                                req.nonceStr = nonceStr;
                                req.timeStamp = timeStamp;
                                // The signature comes back from the server; no signing is done on
                                // the device.
                                req.sign = data(signBody);
                                return req;
                            });
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(req -> {
                    onDismissLoading();
                    // sendReq tells whether the request was handed over. Only when it was does the
                    // screen wait for a PayResp; otherwise it ends with an error.
                    wxPayPending = CMApplication.wxapi.sendReq(req);
                    if (!wxPayPending) {
                        finishPay(Constant.PAY_RESULT_ERR, "微信未响应");
                    }
                }, t -> {
                    // Any failure in either call, whether network or parsing, ends here as an
                    // error; a null message becomes the text "null".
                    onDismissLoading();
                    finishPay(Constant.PAY_RESULT_ERR, String.valueOf(t.getMessage()));
                });
    }

    /**
     * This runs on the main thread, so it cannot race with the subscribe callbacks above.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWxPayResp(PayResp resp) {
        // A PayResp that arrives when no payment from this screen is waiting is ignored.
        if (!wxPayPending) {
            return;
        }
        // The flag is cleared before finishing, so a repeated PayResp cannot finish the payment
        // twice.
        wxPayPending = false;
        if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
            finishPay(Constant.PAY_RESULT_OK, "支付成功！");
        } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
            finishPay(Constant.PAY_RESULT_CANCEL, "取消支付！");
        } else {
            finishPay(Constant.PAY_RESULT_ERR, String.valueOf(resp.errStr));
        }
    }

    /**
     * A single server call returns the signed order string. PayTask.payV2 then waits for the
     * payment to end and returns a map of result fields.
     */
    private void payByAli() {
        onShowLoading();
        // payV2 runs inside map on the worker thread, and only its result map reaches the main
        // thread.
        disposable = ApiFactory.getCMakerApi().sign(label, price)
                .subscribeOn(Schedulers.newThread())
                .map(body -> new PayTask(this).payV2(data(body), true))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    onDismissLoading();
                    // A resultStatus of "9000" is treated as success and "6001" as cancel; any
                    // other value, including a missing one, is an error, and its message is the
                    // memo field.
                    String status = result.get("resultStatus");
                    if ("9000".equals(status)) {
                        finishPay(Constant.PAY_RESULT_OK, "支付成功！");
                    } else if ("6001".equals(status)) {
                        finishPay(Constant.PAY_RESULT_CANCEL, "取消支付！");
                    } else {
                        finishPay(Constant.PAY_RESULT_ERR, String.valueOf(result.get("memo")));
                    }
                }, t -> {
                    onDismissLoading();
                    finishPay(Constant.PAY_RESULT_ERR, String.valueOf(t.getMessage()));
                });
    }

    /**
     * The "data" string of the server's answer {"resultCode":..,"msg":..,"data":".."}.
     */
    private static String data(ResponseBody body) throws Exception {
        // body.string() reads the whole body and closes it, so each body can be parsed once. If
        // the "data" key is missing, get returns null and the call throws, which reaches the
        // caller's error handler.
        return new Gson().fromJson(body.string(), JsonObject.class).get("data").getAsString();
    }

    /**
     * Records the outcome on the server, then returns it to the caller (also when the record fails).
     */
    private void finishPay(int code, String msg) {
        // The device id is read from preferences, falling back to Constant.UUID_DEFAULT.
        String uuid = SpUtils.getString(this, "sp_phone_uuid", Constant.UUID_DEFAULT);
        // Whether the record succeeds or fails, the same code and message are returned, so the
        // caller's result does not depend on the record.
        disposable = ApiFactory.getCMakerApi()
                .addPayRecord(Constant.SEALSERVER_COMMON_INTERFACE + "addPayRecord", price, uuid, code, label)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(body -> returnResult(code, msg), t -> returnResult(code, msg));
    }

    private void returnResult(int code, String msg) {
        Intent intent = new Intent();
        intent.putExtra("pay_result_code", code);
        intent.putExtra("pay_result_msg", msg);
        // The result code is 200 rather than RESULT_OK, so the caller must compare with 200 and
        // read the two extras.
        setResult(200, intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back, including the title's back button, returns cancel straight away, with no pay
        // record.
        returnResult(Constant.PAY_RESULT_CANCEL, "取消支付！");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Disposing stops any pending chain, so its callbacks do not run after the screen is gone.
        if (disposable != null) {
            disposable.dispose();
        }
    }
}

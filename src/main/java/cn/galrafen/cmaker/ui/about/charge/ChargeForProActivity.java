/*
 * Sells paid membership by showing a grid of price packages parsed from a JSON list kept in
 * preferences, letting the user pick one, and handing price and a label to ChargeChannelActivity.
 * On a success result it extends a locally stored membership expiry. A second path redeems an
 * activation code through the coupon API, and either finishes with result code 200 or sets the
 * expiry from the code's own expiry time. selectPrice and days are written by package parsing and
 * list taps; serviceTime is written by the server-time fetch; all three are read by pay() and the
 * expiry arithmetic. The "vip_expires_date" preference holds the expiry in epoch milliseconds; a
 * logged-in user's new value is pushed to the server, otherwise a dialog offers WeChat login whose
 * reply arrives as an EventBus event.
 */
package cn.galrafen.cmaker.ui.about.charge;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.galrafen.cmaker.AppActivity;
import cn.galrafen.cmaker.CMApplication;
import cn.galrafen.cmaker.R;
import cn.galrafen.cmaker.adapter.PriceAdapter;
import cn.galrafen.cmaker.data.bmob.CouponBean;
import cn.galrafen.cmaker.data.bmob.TimeBean;
import cn.galrafen.cmaker.data.bmob.VipPriceBean;
import cn.galrafen.cmaker.data.bmob.VipPriceBeanList;
import cn.galrafen.cmaker.data.bmob.WxUserInfoBean;
import cn.galrafen.cmaker.data.net.ApiFactory;
import cn.galrafen.cmaker.utils.SpUtils;
import cn.galrafen.cmaker.utils.StringUtils;
import cn.galrafen.cmaker.view.CommonTitleView;
import cn.galrafen.cmaker.view.dialog.ChargeDialog;
import cn.galrafen.cmaker.view.dialog.RemindDialog;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.google.gson.Gson;
import com.priritia.sealapp.event.WxLoginEventMessage;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ChargeForProActivity extends AppActivity {

    //标题栏
    private CommonTitleView ctvTitle;
    //会员服务协议
    private TextView tvPayProtocol;
    //使用激活码
    private TextView tvCoupon;
    //支付
    private TextView tvPay;

    //list
    private RecyclerView rvList;
    /**
     * Holds the same VipPriceBeanList instance that the click listener mutates, so
     * notifyDataSetChanged redraws the new selection.
     */
    private PriceAdapter priceAdapter;

    /**
     * Read once at construction; the fallback is a one-entry list for 1 day at price 490 with
     * selected false, so with it no entry is preselected and selectPrice and days keep their
     * defaults of 500 and 0 until the user taps an item.
     */
    private String vipPrice = SpUtils.getString(CMApplication.getContext(), "VIP_PRICE", "[{\"day\":1,\"price\":490,\"oldPrice\":1220,\"des\":\"1天vip\",\"selected\":false}]");

    //当前选中的套餐价格
    private long selectPrice = 500;

    //感谢信息
    private TextView tvThx;

    //服务时间
    private String serviceTime;

    @Override
    public int getLayoutId() {
        return R.layout.activity_buy_pro;
    }

    @Override
    public void initView() {
        this.ctvTitle = findViewById(R.id.ctv_title);
        this.tvPayProtocol = findViewById(R.id.tv_pay_protocol);
        this.tvCoupon = findViewById(R.id.tv_coupon);
        this.tvPay = findViewById(R.id.tv_pay);
        this.rvList = findViewById(R.id.rv_list);
        this.tvThx = findViewById(R.id.tv_thx);
        // Fills the payment_thanks format string's placeholder with the app name.
        tvThx.setText(String.format(getString(R.string.payment_thanks), getString(R.string.app_name)));
        //判断当前选中哪一个
        VipPriceBeanList vipPriceBeanList = new Gson().fromJson(vipPrice, VipPriceBeanList.class);
        // Picks up any entry marked selected in the stored JSON; if several are marked, the last
        // one wins because each match overwrites selectPrice and days.
        for (VipPriceBean vipPriceBean : vipPriceBeanList) {
            if (vipPriceBean.getSelected()) {
                this.selectPrice = vipPriceBean.getPrice();
                this.days = vipPriceBean.getDay();
            }
        }
        this.priceAdapter = new PriceAdapter(R.layout.item_vip_price, vipPriceBeanList);
        // Four packages per row.
        rvList.setLayoutManager(new GridLayoutManager(this, 4));
        rvList.setAdapter(priceAdapter);
        this.priceAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                // Keeps exactly one entry selected: the tapped position becomes true and every
                // other entry false, and the tapped package's price and day count become the
                // values pay() later sends.
                for (int i = 0; i < vipPriceBeanList.size(); i++) {
                    if (i == position) {
                        vipPriceBeanList.get(i).setSelected(true);
                        selectPrice = vipPriceBeanList.get(i).getPrice();
                        days = vipPriceBeanList.get(i).getDay();
                    } else {
                        vipPriceBeanList.get(i).setSelected(false);
                    }
                }
                // Rebinds all items, since the selection flags of up to two rows changed.
                adapter.notifyDataSetChanged();
            }
        });

        this.tvPayProtocol.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the membership service agreement page bundled in the app's assets.
                openBrowser("file:///android_asset/web/vip_server_protocol.html", "会员服务协议");
            }
        });
    }

    @Override
    public void initListener() {
        super.initListener();
        // The title bar's back button runs onFinish.
        this.ctvTitle.setOnCommonTitleBackClickListener(this::onFinish);
        this.tvCoupon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chargeWithCoupon();
            }
        });
        this.tvPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                readyPay();
            }
        });
    }

    @Override
    public void initData() {
        super.initData();
        // Fetches server time silently at start, so a later tap on pay can go straight to pay()
        // without a loading step.
        getServiceTime(true);
    }

    /**
     * 获取优惠券信息并处理
     */
    private void chargeWithCoupon() {
        // Activation-code dialog; only onCouponClicked does work, the get-free and pay callbacks
        // are empty.
        ChargeDialog chargeDialog = new ChargeDialog(this, 500);
        chargeDialog.setOnChargeClickListener(new ChargeDialog.OnChargeClickListener() {
            @Override
            public void onGetFreeClicked(ChargeDialog chargeDialog) {

            }

            @Override
            public void onPayClicked(ChargeDialog chargeDialog) {

            }

            @Override
            public void onCouponClicked(ChargeDialog chargeDialog, String coupon) {
                // Empty input stops here with a prompt and no network call.
                if (StringUtils.isEmpty(coupon)) {
                    onShowRemind("请输入激活码！");
                    return;
                }
                onShowLoading();
                // Queries the code on a new thread and delivers the result on the main thread, so
                // the callbacks can touch views and dialogs; a null bean or null data means the
                // code is unknown.
                ApiFactory.getCMakerApi().queryCoupon("http://api.example/coupon/queryCoupon", coupon).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<CouponBean>() {
                    @Override
                    public void accept(CouponBean couponBean) throws Exception {
                        if (couponBean != null && couponBean.getData() != null) {
                            CouponBean.Coupon couponData = couponBean.getData();
                            String expiredTime = couponData.getExpiredTime();
                            int remainCount = couponData.getRemainCount();
                            // Two kinds of code are handled: one with a remaining count above zero
                            // is consumed by count, otherwise one that has an expiry time and is
                            // still unused grants membership up to that time.
                            if (remainCount > 0) {
                                couponData.setIsUsed(1);
                                // Any positive count is zeroed, so a count code is used up in a
                                // single redemption; for example a count of 3 is sent to the
                                // server as 0 with isUsed 1.
                                if (couponData.getRemainCount() >= 1) {
                                    couponData.setRemainCount(0);
                                }
                                ApiFactory.getCMakerApi().updateCouponInfo("http://api.example/coupon/updateCouponInfo", coupon, 1, couponData.getRemainCount(), couponData.getExpiredTime())
                                        .subscribeOn(Schedulers.newThread())
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe(new Consumer<CouponBean>() {
                                            @Override
                                            public void accept(CouponBean bean) throws Exception {
                                                // Result code 200 tells the calling screen the
                                                // redemption succeeded before this one closes.
                                                setResult(200);
                                                onShowRemind("激活成功，请继续执行下载/分享操作！");
                                                // Stores the count as read before zeroing (3 in the
                                                // example above), not the 0 just sent, under
                                                // "remain_count".
                                                SpUtils.put(ChargeForProActivity.this, "remain_count", remainCount);
                                                chargeDialog.dismiss();
                                                onDismissLoading();
                                                onFinish();
                                            }
                                        }, new Consumer<Throwable>() {
                                            @Override
                                            public void accept(Throwable throwable) throws Exception {
                                                onShowRemind("优惠券信息更新异常，请重试！");
                                                onDismissLoading();
                                            }
                                        });
                            } else {
                                // Reached when the count is 0 or below; an empty expiry or an
                                // isUsed flag other than 0 falls through to the used-or-expired
                                // message.
                                if (StringUtils.isNotEmpty(expiredTime) && couponData.getIsUsed() == 0) {
                                    // Expiry strings must match this pattern; a string that fails
                                    // to parse is caught below, and no server update is sent.
                                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                    try {
                                        Date date = simpleDateFormat.parse(expiredTime);
                                        long time = 0;
                                        // time stays 0 if parse returned null.
                                        if (date != null) {
                                            time = date.getTime();
                                        }
                                        couponData.setIsUsed(1);
                                        // Copied into an effectively final local so the inner
                                        // callback can read it.
                                        long finalTime = time;
                                        // Marks the code used on the server, passing its remaining
                                        // count and expiry unchanged.
                                        ApiFactory.getCMakerApi().updateCouponInfo("http://api.example/coupon/updateCouponInfo", coupon, 1, couponData.getRemainCount(), couponData.getExpiredTime())
                                                .subscribeOn(Schedulers.newThread())
                                                .observeOn(AndroidSchedulers.mainThread())
                                                .subscribe(new Consumer<CouponBean>() {
                                                    @Override
                                                    public void accept(CouponBean couponBean1) throws Exception {
                                                        //设置VIP日期
                                                        long vipTime = SpUtils.getLong(ChargeForProActivity.this, "vip_expires_date", 0);
                                                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                                        Date currentDate = null;
                                                        if (StringUtils.isNotEmpty(serviceTime)) {
                                                            try {
                                                                currentDate = simpleDateFormat.parse(serviceTime);
                                                            } catch (ParseException e) {
                                                                e.printStackTrace();
                                                            }
                                                        }
                                                        // Takes the later of the server day-end and the
                                                        // device clock as now: a missing, unparsable or
                                                        // earlier server time is replaced by new Date().
                                                        if (currentDate == null || currentDate.getTime() < new Date().getTime()) {
                                                            currentDate = new Date();
                                                        }
                                                        long newTime;
                                                        // Example: with a stored expiry of now plus 5 days
                                                        // and a code expiring at now plus 30 days, newTime
                                                        // is (now+5d)+(now+30d)-now = now+35d, so remaining
                                                        // membership is kept and the code's span is added on
                                                        // top. With no stored expiry, or one already lapsed,
                                                        // the code's expiry is used as is.
                                                        if (vipTime == 0 || vipTime < currentDate.getTime()) {
                                                            //没有过期时间或过期时间已经过期，直接使用激活码的过期时间
                                                            newTime = finalTime;
                                                        } else {
                                                            //原过期时间+账期
                                                            newTime = vipTime + finalTime - currentDate.getTime();
                                                        }
                                                        // Written before setVipExpiresTime(0), which reads
                                                        // this value back, adds zero days, and keeps it
                                                        // unless it is earlier than that method's own base
                                                        // time; it then pushes the value to the server or
                                                        // shows the login prompt.
                                                        SpUtils.put(ChargeForProActivity.this, "vip_expires_date", newTime);
                                                        setResult(200);
                                                        onFinish();
                                                        onShowRemind("激活码激活成功！");
                                                        //同步到远端
                                                        setVipExpiresTime(0);
                                                        chargeDialog.dismiss();
                                                    }
                                                }, new Consumer<Throwable>() {
                                                    @Override
                                                    public void accept(Throwable throwable) throws Exception {
                                                        onShowRemind("优惠券信息更新异常，请重试！");
                                                        onDismissLoading();
                                                    }
                                                });
                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    // Both a spent count code and an already used or expiry-less
                                    // code land here.
                                    onShowRemind("该激活码已被使用或已失效！");
                                    onDismissLoading();
                                }
                            }
                        } else {
                            // A null response or null data is treated as an invalid code.
                            onShowRemind("无效的激活码！");
                            onDismissLoading();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Network or parsing errors show the throwable's message directly.
                        onShowRemind(throwable.getMessage());
                        onDismissLoading();
                    }
                });
            }
        });
        // All dialog listeners are attached before the dialog is shown.
        chargeDialog.showPopupWindow();
    }

    /**
     * init true is the silent startup fetch, with no loading indicator and no call to pay; init
     * false means the pay button triggered the fetch, and it always ends in pay(), even on error.
     */
    private void getServiceTime(boolean init) {
        if (!init) {
            onShowLoading();
        }
        ApiFactory.getCMakerApi().getServerTime().subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<TimeBean>() {
            @Override
            public void accept(TimeBean timeBean) throws Exception {
                if (!init) {
                    onDismissLoading();
                }
                // Keeps only the part before the first space and pins it to the last second of
                // that day, so a server value "D T" becomes "D 23:59:59"; with no space the whole
                // string is kept.
                ChargeForProActivity.this.serviceTime = timeBean.getData().split(" ")[0] + " 23:59:59";
                if (!init) {
                    pay();
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                // On a silent startup failure serviceTime stays null, so the next readyPay tries
                // again; a pay-triggered failure still proceeds to payment without server time.
                if (!init) {
                    onDismissLoading();
                    pay();
                }
            }
        });
    }

    /**
     * Extends the stored expiry by days whole days. It then either syncs the expiry to the server
     * for a logged-in user or asks an anonymous user to log in. Either way it shows a success
     * dialog that an outside touch or the back key cannot dismiss.
     */
    private void setVipExpiresTime(int days) {
        //支付成功后跳转登录提醒
        RemindDialog remindDialog = new RemindDialog(this);
        remindDialog.setAllowDismissWhenTouchOutside(false);
        remindDialog.setBackPressEnable(false);
        //设置VIP日期
        long vipTime = SpUtils.getLong(ChargeForProActivity.this, "vip_expires_date", 0);
        // Same pattern serviceTime was built with: a date plus 23:59:59.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date currentDate = null;
        if (StringUtils.isNotEmpty(serviceTime)) {
            try {
                currentDate = simpleDateFormat.parse(serviceTime);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        // Takes the earlier of the server day-end and the device clock as the base: a missing,
        // unparsable or later server time is replaced by new Date().
        if (currentDate == null || currentDate.getTime() > new Date().getTime()) {
            currentDate = new Date();
        }
        long newTime;
        // The long cast matters: 30 days as int would be 30*3600*24*1000 = 2,592,000,000, above
        // Integer.MAX_VALUE 2,147,483,647. A missing or lapsed expiry counts from the base; a live
        // one is extended, so an expiry at base plus 10 days plus 30 days gives base plus 40 days.
        if (vipTime == 0 || vipTime < currentDate.getTime()) {
            //没有过期时间或过期时间已经过期，在当前日期基础上加days天
            newTime = currentDate.getTime() + ((long) days * 3600 * 24 * 1000);
        } else {
            //在原日期基础上加days天
            newTime = vipTime + ((long) days * 3600 * 24 * 1000);
        }
        // Saved locally before any remote call, so the new expiry is stored even if the update
        // below fails.
        SpUtils.put(ChargeForProActivity.this, "vip_expires_date", newTime);
        String message = "";
        // An empty "user_name" preference is treated as not logged in.
        if (StringUtils.isEmpty(SpUtils.getString(this, "user_name", ""))) {
            //未登录同时提醒
            remindDialog.setSureBtnText("立即登录");
            remindDialog.setCancelBtnText("暂不登录");
            remindDialog.setOnSureClickListener(new RemindDialog.OnSureClickListener() {
                @Override
                public void onSureClicked(RemindDialog remindDialog) {
                    remindDialog.dismiss();
                    // Starts WeChat authorization with the user-info scope; the reply is handled
                    // by onMessageEvent as a WxLoginEventMessage.
                    SendAuth.Req req = new SendAuth.Req();
                    req.scope = "snsapi_userinfo";
                    req.state = "wechat_sdk_demo_test";
                    //微信登录
                    CMApplication.wxapi.sendReq(req);
                }
            });
            remindDialog.setOnCancelClickListener(new RemindDialog.OnCancelClickListener() {
                @Override
                public void onCancelClicked(RemindDialog remindDialog) {
                    Intent intent = new Intent();
                    intent.putExtra("paid_price", selectPrice);
                    setResult(200, intent);
                    finish();
                }
            });
            remindDialog.setOnCancelClickListener(new RemindDialog.OnCancelClickListener() {
                @Override
                public void onCancelClicked(RemindDialog remindDialog) {
                    remindDialog.dismiss();
                    finish();
                }
            });
            message = "非常感谢您的支持，您已成功购买会员，为了防止丢失会员信息，我们强烈建议您进行【微信登录】以同步会员信到服务器，如有疑问请直接与我们联系以获取帮助。";
        } else {
            //更新远程过期时间
            String expiresDate = simpleDateFormat.format(new Date(newTime));
            // Sends the new expiry, formatted as a timestamp string, keyed by the stored open id;
            // both callbacks are empty, so success and failure look the same to the user.
            ApiFactory.getCMakerApi().refreshExpireTime(SpUtils.getString(this, "wx_open_id", ""), expiresDate)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<WxUserInfoBean>() {
                        @Override
                        public void accept(WxUserInfoBean wxUserInfoBean) throws Exception {
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                        }
                    });
            remindDialog.setSureBtnText("确定");
            remindDialog.setOnSureClickListener(new RemindDialog.OnSureClickListener() {
                @Override
                public void onSureClicked(RemindDialog remindDialog) {
                    remindDialog.dismiss();
                    onFinish();
                }
            });
            message = "非常感谢您的支持，您已成功购买会员，如有疑问请直接与我们联系以获取帮助。";
        }
        // Runs after either branch has filled message.
        remindDialog.setMessage("支付成功！", message);
        remindDialog.showPopupWindow();
    }

    /**
     * Prefix for the payment label built in pay().
     */
    private String label = "ExampleCo-CMAKER-VIP";

    /**
     * Day count of the selected package; it stays 0 until a selected entry is parsed or tapped,
     * and a successful payment then adds 0 days.
     */
    private int days = 0;

    /**
     * The expiry arithmetic needs serviceTime, so it is fetched first if the startup request has
     * not filled it.
     */
    private void readyPay() {
        //已获取过服务器时间则直接支付
        if (StringUtils.isNotEmpty(this.serviceTime)) {
            pay();
        } else {
            getServiceTime(false);
        }
    }

    private void pay() {
        Intent intent = new Intent(this, ChargeChannelActivity.class);
        // Appends days and price in parentheses after the prefix; 1 day at 490 gives "(1.490)".
        intent.putExtra("label", this.label + "(" + this.days + "." + this.selectPrice + ")");
        intent.putExtra("price", this.selectPrice);
        // Request code 200 is matched in onActivityResult.
        startActivityForResult(intent, 200);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results with request and result code 200 and non-null data are handled; any other
        // result is ignored.
        if (requestCode == 200 && resultCode == 200 && data != null) {
            // A missing pay_result_code defaults to 400 and shows the failure message; codes other
            // than 200, 300 and 400 do nothing.
            int code = data.getIntExtra("pay_result_code", 400);
            String msg = data.getStringExtra("pay_result_msg");
            switch (code) {
                case 200: {
                    // Extends membership by the selected package's day count.
                    setVipExpiresTime(this.days);
                    break;
                }
                case 300: {
                    //取消支付
                    onShowRemind("取消支付！");
                    break;
                }
                case 400: {
                    //支付失败
                    onShowRemind("支付失败！" + msg);
                    break;
                }
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration lasts from onStart to onStop, so the login event is only delivered while
        // the activity is started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(WxLoginEventMessage eventMessage) {
        // The only reaction to login on this screen: once synUserInfo reports success, the
        // activity closes.
        synUserInfo(eventMessage.getWxCode(), new OnLoginSuccessfulListener() {
            @Override
            public void loginSuccess() {
                finish();
            }
        });
    }

}

/*
 * Centered payment popup with two panels in one content view: a pay panel with free, pay and
 * cancel actions, and a coupon panel for entering a code. Switching panels flips the whole content
 * view around its Y axis and swaps panel visibility halfway through. Free, pay and coupon
 * confirmations go to the registered OnChargeClickListener together with this dialog. The dialog
 * dismisses itself only on the two cancel buttons.
 */
package cn.galrafen.cmaker.view.dialog;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.galrafen.cmaker.R;
import cn.galrafen.cmaker.utils.StringUtils;

import razerdp.basepopup.BasePopupWindow;

/**
 * 收费的窗口
 */
public class ChargeDialog extends BasePopupWindow implements View.OnClickListener {

    /**
     * Optional; when unset the free, pay and confirm buttons do nothing.
     */
    private OnChargeClickListener onChargeClickListener;
    //内容
    private View view;
    //免费
    private TextView tvFree;
    //价格
    private TextView tvMoney;
    //支付的布局
    private View clPayView;
    private View clCouponView;
    //优惠卷
    private EditText etCoupon;

    /**
     * priceInCent is divided by 100 before formatting, so 1999 becomes 19.99f and then the string
     * 19.99.
     */
    public ChargeDialog(Context context,long priceInCent) {
        super(context);
        // tvMoney is assigned only in onCreateContentView, so the price text is set only if the
        // content view has already been built when the super constructor returns.
        if (tvMoney!=null){
            tvMoney.setText(StringUtils.amountFormat(String.valueOf(((float)priceInCent) / 100)));
        }
        //设置展示的位置
        setPopupGravity(Gravity.CENTER);

    }

    @Override
    public View onCreateContentView() {
        // Click listeners are attached here, so onClick can only run after all the fields below
        // have been assigned.
        view = createPopupById(R.layout.dialog_charge);
        tvFree = view.findViewById(R.id.tv_free_forever);
        tvMoney = view.findViewById(R.id.tv_money);
        clPayView = view.findViewById(R.id.cl_pay_view);
        clCouponView = view.findViewById(R.id.cl_coupon_view);
        View tvCancel = view.findViewById(R.id.tv_cancel);
        View tvCoupon = view.findViewById(R.id.tv_coupon);
        View tvPay = view.findViewById(R.id.tv_pay);
        View tvCancelCoupon = view.findViewById(R.id.tv_cancel_coupon);
        View tvBackPay = view.findViewById(R.id.tv_back_pay);
        View tvSure = view.findViewById(R.id.tv_sure);
        etCoupon = view.findViewById(R.id.et_coupon);
        View ivClear = view.findViewById(R.id.iv_clear);
        tvFree.setOnClickListener(this);
        tvCancel.setOnClickListener(this);
        tvCoupon.setOnClickListener(this);
        tvPay.setOnClickListener(this);
        tvCancelCoupon.setOnClickListener(this);
        tvBackPay.setOnClickListener(this);
        tvSure.setOnClickListener(this);
        ivClear.setOnClickListener(this);
        return view;
    }

    @Override
    public void showPopupWindow() {
        super.showPopupWindow();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.tv_free_forever:
                if (onChargeClickListener!=null){
                    onChargeClickListener.onGetFreeClicked(this);
                }
                break;
            case R.id.tv_cancel:
                this.dismiss();
                break;
            case R.id.tv_coupon://显示优惠卷的输入
                // Rotates the content view from 0 to 180 degrees over 800 ms. At 90 degrees the
                // view is edge-on, so the pay panel is hidden and the coupon panel shown at the
                // point where the swap can't be seen. The listener re-applies the same visibility
                // on every later frame.
                ObjectAnimator animator = ObjectAnimator.ofFloat(this.view, "rotationY", 0f, 180f).setDuration(800);
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float value = (float) animation.getAnimatedValue();
                        if (value >= 90) {
                            clPayView.setVisibility(View.GONE);
                            clCouponView.setVisibility(View.VISIBLE);
                        }
                    }
                });
                animator.start();
                break;
            case R.id.tv_pay:
                if (onChargeClickListener!=null){
                    onChargeClickListener.onPayClicked(this);
                }
                break;
            case R.id.tv_cancel_coupon:
                this.dismiss();
                break;
            case R.id.tv_back_pay:
                // Reverse flip from 180 back to 0; the panels swap back once the angle drops to 90
                // or below.
                ObjectAnimator animator2 = ObjectAnimator.ofFloat(this.view, "rotationY", 180f, 0f).setDuration(800);
                animator2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float value = (float) animation.getAnimatedValue();
                        if (value <= 90) {
                            clPayView.setVisibility(View.VISIBLE);
                            clCouponView.setVisibility(View.GONE);
                        }
                    }
                });
                animator2.start();
                break;
            case R.id.tv_sure:
                if (onChargeClickListener!=null){
                    // The raw text is passed without trimming or checking, so it may be empty.
                    onChargeClickListener.onCouponClicked(this,etCoupon.getText().toString());
                }
                break;
            case R.id.iv_clear:
                etCoupon.setText("");
                break;
        }
    }

    public void setOnChargeClickListener(OnChargeClickListener onChargeClickListener) {
        this.onChargeClickListener = onChargeClickListener;
    }

    /**
     * 收费条款的回调
     */
    public interface OnChargeClickListener {

        void onGetFreeClicked(ChargeDialog dialog);

        void onPayClicked(ChargeDialog dialog);

        void onCouponClicked(ChargeDialog dialog, String coupon);
    }


}

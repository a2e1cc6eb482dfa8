/*
 * Bottom-anchored colour picker popup that previews changes live: every picker change is stored
 * and forwarded to the listener at once. Confirm re-sends the stored colour, and cancel re-sends
 * the colour given to setLastColor so the caller can undo the preview. Both buttons then dismiss
 * the popup. Sliding show and dismiss animations move the popup in from and out to the bottom
 * edge.
 */
package cn.galrafen.cmaker.view.dialog;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import cn.galrafen.cmaker.R;

import com.priritia.colorpickerview.ColorPickerView;
import com.priritia.colorpickerview.OnColorChangeListener;

import razerdp.basepopup.BasePopupWindow;

/**
 * 颜色选择框
 */
public class ColorChangeDialog extends BasePopupWindow implements View.OnClickListener {

    private OnColorChangeClickListener onColorChangeClickListener;
    //内容
    private View view;
    private ColorPickerView cpvColor;
    /**
     * Opaque red; confirm reports this when the picker was never moved.
     */
    private int color = Color.argb(255, 255, 0, 0);
    /**
     * null means there is no previous colour.
     */
    private Integer lastColor;

    public ColorChangeDialog(Context context) {
        super(context);
        //设置展示的位置
        setPopupGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
    }

    @Override
    public View onCreateContentView() {

        view = createPopupById(R.layout.dialog_color_picker);
        cpvColor = view.findViewById(R.id.cpv_color);
        View tvCancel = view.findViewById(R.id.tv_cancel);
        View tvSure = view.findViewById(R.id.tv_sure);
        tvCancel.setOnClickListener(this);
        tvSure.setOnClickListener(this);
        cpvColor.setOnColorChangeListener(new OnColorChangeListener() {
            @Override
            public void colorChanged(int c) {
                // Stored before notifying so a later confirm reports the latest picked colour.
                color = c;
                if (onColorChangeClickListener != null) {
                    onColorChangeClickListener.onColorChanged(c);
                }
            }
        });
        return view;
    }

    @Override
    public void showPopupWindow() {
        super.showPopupWindow();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_cancel:
                // Without a previous colour nothing is reported on cancel, which leaves the last
                // previewed colour with the listener.
                if (onColorChangeClickListener != null && lastColor != null) {
                    onColorChangeClickListener.onColorChanged(lastColor);
                }
                dismiss();
                break;
            case R.id.tv_sure:
                if (onColorChangeClickListener != null) {
                    onColorChangeClickListener.onColorChanged(color);
                }
                dismiss();
                break;
        }
    }

    /**
     * 设置上一次的颜色
     */
    public ColorChangeDialog setLastColor(int lastColor) {
        // Boxed into the nullable field, which makes cancel restore this colour; returning this
        // allows chained setup calls.
        this.lastColor = lastColor;
        return this;
    }

    public ColorChangeDialog setOnColorChangeClickListener(OnColorChangeClickListener onColorChangeClickListener) {
        this.onColorChangeClickListener = onColorChangeClickListener;
        return this;
    }

    @Override
    protected Animation onCreateShowAnimation() {
        // Relative to the parent, y moves from 1.0, one parent height below the final position, to
        // 0 in 400 ms, so the popup slides up into place; the dismiss animation reverses this.
        TranslateAnimation ta = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 1.0f, Animation.RELATIVE_TO_PARENT, 0f);
        ta.setDuration(400);
        return ta;
    }

    @Override
    protected Animation onCreateDismissAnimation() {
        TranslateAnimation ta = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 1.0f);
        ta.setDuration(400);
        return ta;
    }

    /**
     * 颜色改变的回调
     */
    public interface OnColorChangeClickListener {
        void onColorChanged(int color);
    }


}

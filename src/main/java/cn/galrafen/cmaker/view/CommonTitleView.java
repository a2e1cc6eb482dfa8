/*
 * Builds a title bar in code inside a RelativeLayout: the constructor reads the title text, icon
 * drawable and submit text from XML attributes, then adds four children. The back text sits at the
 * start, the title is centred in the whole bar, and the icon and submit text sit at the end, each
 * hidden when its attribute is missing. Each child's click handler reads its listener field at
 * click time, so listeners may be set or replaced at any point after construction, and a null
 * listener makes the click do nothing.
 */
package cn.galrafen.cmaker.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.galrafen.cmaker.R;

/**
 * 通用标题栏：左侧返回，中间标题，右侧可选图标（ctvIconSub）和文字（ctvTxSubmit）
 */
public class CommonTitleView extends RelativeLayout {

    private final TextView tvBack;
    private final TextView tvTitle;
    private final ImageView ivIconSub;
    private final TextView tvSubmit;

    /**
     * Read when a click happens; each stays null until its setter is called.
     */
    private OnCommonTitleBackClickListener onCommonTitleBackClickListener;
    private OnCommonTitleIconSubClickListener onCommonTitleIconSubClickListener;
    private OnCommonTitleTxSubmitClickListener onCommonTitleTxSubmitClickListener;

    public CommonTitleView(Context context) {
        this(context, null);
    }

    public CommonTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Keeps the bar at least 48dp tall even when every child is short or hidden.
        setMinimumHeight(dp(48));
        int padding = dp(16);

        // Attributes are read once here and the TypedArray is recycled straight away; an absent
        // text attribute gives null and an absent drawable gives null, which later decides what is
        // visible.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CommonTitleView);
        String title = typedArray.getString(R.styleable.CommonTitleView_ctvTitleText);
        Drawable iconSub = typedArray.getDrawable(R.styleable.CommonTitleView_ctvIconSub);
        String txSubmit = typedArray.getString(R.styleable.CommonTitleView_ctvTxSubmit);
        typedArray.recycle();

//        左侧：返回
        tvBack = new TextView(context);
        tvBack.setText("< 返回");
        tvBack.setTextColor(Color.parseColor("#333333"));
        tvBack.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        tvBack.setGravity(Gravity.CENTER_VERTICAL);
        tvBack.setPadding(padding, dp(12), padding, dp(12));
        LayoutParams backLP = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        backLP.addRule(ALIGN_PARENT_START);
        backLP.addRule(CENTER_VERTICAL);
        addView(tvBack, backLP);
        tvBack.setOnClickListener(v -> {
            if (onCommonTitleBackClickListener != null) {
                onCommonTitleBackClickListener.onTitleBackClick();
            }
        });

//        中间：标题
        tvTitle = new TextView(context);
        tvTitle.setText(title);
        tvTitle.setTextColor(Color.parseColor("#333333"));
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        tvTitle.setTypeface(Typeface.DEFAULT_BOLD);
        tvTitle.setSingleLine(true);
        LayoutParams titleLP = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Centred on the whole bar rather than between its neighbours, so the title stays in the
        // middle whatever width the side views take.
        titleLP.addRule(CENTER_IN_PARENT);
        addView(tvTitle, titleLP);

//        右侧：图标
        ivIconSub = new ImageView(context);
        // A generated id is needed because the submit text is positioned with START_OF relative to
        // this view.
        ivIconSub.setId(View.generateViewId());
        ivIconSub.setImageDrawable(iconSub);
        ivIconSub.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        ivIconSub.setPadding(dp(12), dp(12), dp(12), dp(12));
        // With no drawable the icon is GONE and takes no space.
        ivIconSub.setVisibility(iconSub == null ? GONE : VISIBLE);
        LayoutParams iconLP = new LayoutParams(dp(48), dp(48));
        iconLP.addRule(ALIGN_PARENT_END);
        iconLP.addRule(CENTER_VERTICAL);
        addView(ivIconSub, iconLP);
        ivIconSub.setOnClickListener(v -> {
            if (onCommonTitleIconSubClickListener != null) {
                onCommonTitleIconSubClickListener.onIconSubClick();
            }
        });

//        右侧：文字，图标可见时在其左边
        tvSubmit = new TextView(context);
        tvSubmit.setText(txSubmit);
        tvSubmit.setTextColor(Color.parseColor("#333333"));
        tvSubmit.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        tvSubmit.setGravity(Gravity.CENTER_VERTICAL);
        tvSubmit.setPadding(padding, dp(12), padding, dp(12));
        // Both a null and an empty string hide the submit text.
        tvSubmit.setVisibility(txSubmit == null || txSubmit.isEmpty() ? GONE : VISIBLE);
        LayoutParams submitLP = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        submitLP.addRule(CENTER_VERTICAL);
        // The side is chosen once, from the attribute: with no icon the text goes to the end
        // itself, otherwise it sits just before the 48dp icon box.
        if (iconSub == null) {
            submitLP.addRule(ALIGN_PARENT_END);
        } else {
            submitLP.addRule(START_OF, ivIconSub.getId());
        }
        addView(tvSubmit, submitLP);
        tvSubmit.setOnClickListener(v -> {
            if (onCommonTitleTxSubmitClickListener != null) {
                onCommonTitleTxSubmitClickListener.onTxSubmitClick();
            }
        });
    }

    /**
     * Converts dp to pixels for this display and truncates: 12dp at density 2.625 is 31.5,
     * returned as 31.
     */
    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    /**
     * Replaces whatever title came from the XML attribute.
     */
    public void setTitle(CharSequence title) {
        tvTitle.setText(title);
    }

    public void setOnCommonTitleBackClickListener(OnCommonTitleBackClickListener onCommonTitleBackClickListener) {
        this.onCommonTitleBackClickListener = onCommonTitleBackClickListener;
    }

    public void setOnCommonTitleIconSubClickListener(OnCommonTitleIconSubClickListener onCommonTitleIconSubClickListener) {
        this.onCommonTitleIconSubClickListener = onCommonTitleIconSubClickListener;
    }

    public void setOnCommonTitleTxSubmitClickListener(OnCommonTitleTxSubmitClickListener onCommonTitleTxSubmitClickListener) {
        this.onCommonTitleTxSubmitClickListener = onCommonTitleTxSubmitClickListener;
    }

    public interface OnCommonTitleBackClickListener {
        void onTitleBackClick();
    }

    public interface OnCommonTitleIconSubClickListener {
        void onIconSubClick();
    }

    public interface OnCommonTitleTxSubmitClickListener {
        void onTxSubmitClick();
    }
}

/*
 * Builds a horizontal settings row in code: a key label, a grey value label and a trailing arrow,
 * with texts taken from XML attributes when the view is inflated. Only the value label is kept in
 * a field, so after construction the value can change through setValue while the key cannot.
 */
package cn.galrafen.cmaker.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.galrafen.cmaker.R;

/**
 * 设置行：左侧键（ckvKey），右侧值（ckvValue）和箭头
 */
public class CustomKeyValueView extends LinearLayout {

    private final TextView tvValue;

    public CustomKeyValueView(Context context) {
        this(context, null);
    }

    public CustomKeyValueView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setMinimumHeight(dp(50));
        setPadding(dp(16), 0, dp(16), 0);

        // A missing attribute leaves the matching text null, so that label shows nothing.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CustomKeyValueView);
        String key = typedArray.getString(R.styleable.CustomKeyValueView_ckvKey);
        String value = typedArray.getString(R.styleable.CustomKeyValueView_ckvValue);
        typedArray.recycle();

        TextView tvKey = new TextView(context);
        tvKey.setText(key);
        tvKey.setTextColor(Color.parseColor("#333333"));
        tvKey.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        // Width 0 with weight 1 gives the key all the space left after the value and arrow, which
        // pushes those two to the end of the row.
        addView(tvKey, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        tvValue = new TextView(context);
        tvValue.setText(value);
        tvValue.setTextColor(Color.parseColor("#999999"));
        tvValue.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        addView(tvValue, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        TextView tvArrow = new TextView(context);
        tvArrow.setText(">");
        tvArrow.setTextColor(Color.parseColor("#999999"));
        tvArrow.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tvArrow.setPadding(dp(8), 0, 0, 0);
        addView(tvArrow, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * Converts dp to pixels for this display, truncated toward zero by the int cast.
     */
    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    /**
     * 设置右侧的值
     */
    public CustomKeyValueView setValue(String value) {
        // Returns this so calls can be chained.
        tvValue.setText(value);
        return this;
    }
}

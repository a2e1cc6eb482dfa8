/*
 * An on-canvas text box that the user drags, resizes and styles through touch handles drawn around
 * its edges. On each touch down, judgeGestureStatus maps the finger position to a handle and
 * stores the result in gestureStatus. Move events then apply a drag, letter spacing, line spacing
 * or text size. A quick release fires a listener callback, toggles bold or underline, or enters
 * text editing. onDraw paints a red frame and the handle icons only while isEditStatus is set,
 * using the same rectangles the hit test checks. Most setters write the value into a lazily
 * created TextConfig first; position and size are also stored as ratios of the background size
 * once it is known.
 */
package cn.galrafen.cmaker.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;

import androidx.annotation.ColorInt;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.res.ResourcesCompat;

import cn.galrafen.cmaker.R;
import cn.galrafen.cmaker.ui.edit.bean.TextConfig;
import cn.galrafen.cmaker.utils.StringUtils;
import cn.galrafen.cmaker.utils.SystemUtils;

/**
 * 被调整的textview
 *
 */
public class AdjustTextView extends AppCompatEditText implements IEditBaseView, TextWatcher {

    /**
     * The frame is inset by half of this value on every side. setText reads the same dimension
     * again for padding.
     */
    private final int paddingDefault = (int) getResources().getDimension(R.dimen.dp16);
    /**
     * Built and resized in onSizeChanged and stroked by onDraw.
     */
    private RectF frameRecF;
    /**
     * judgeGestureStatus returns one of these on ACTION_DOWN, and both ACTION_MOVE and ACTION_UP
     * branch on it. EDIT is never returned by the hit test; it is set only by a short, nearly
     * still tap in the drag area.
     */
    public static final int GESTURE_STATUS_DRAG = 0;
    public static final int GESTURE_STATUS_ZOOM_X = 1;
    public static final int GESTURE_STATUS_ZOOM_Y = 2;
    public static final int GESTURE_STATUS_ZOOM_XY = 3;
    public static final int GESTURE_STATUS_DELETE = 4;
    public static final int GESTURE_STATUS_COPY = 5;
    public static final int GESTURE_STATUS_EDIT = 6;
    public static final int GESTURE_STATUS_BOLD = 7;
    public static final int GESTURE_STATUS_UNDER_LINE = 8;
    public static final int GESTURE_STATUS_FONT = 9;
    public static final int GESTURE_STATUS_COLOR = 10;
    /**
     * Kept from touch down until the next touch down, so after a release the check at the end of
     * onTouchEvent still sees the last gesture.
     */
    private int gestureStatus = GESTURE_STATUS_DRAG;
    /**
     * Uptime in milliseconds of the last ACTION_DOWN, reset to 0 on every ACTION_UP.
     */
    private long downTime = 0;

    private Paint paint;

    /**
     * Last raw screen position, overwritten on every move so each delta is relative to the
     * previous event, not to the down point.
     */
    float downRawX;
    float downRawY;
    /**
     * Raw position at touch down, left unchanged during moves so ACTION_UP can tell a tap from a
     * drag.
     */
    float initPositionX = 0;
    float initPositionY = 0;

    /**
     * Set to true by any touch down and only cleared through setIsEditStatus; while true, onDraw
     * paints the frame and handles.
     */
    private boolean isEditStatus = false;
    private boolean isUnderLine = false;
    private boolean isBold = false;
    private boolean isTitle = false;
    /**
     * "-1" selects the default typeface in setFontPath; any other value is treated as an asset
     * path.
     */
    private String fontPath = "-1";

    /**
     * Each handle is drawn and hit-tested at the position noted beside it; lineDrawable has no
     * position in onDraw or in the hit test.
     */
    private Drawable xZoomDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.icon_zoom_x, null);//右中
    private Drawable xyZoomDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.icon_zoom_xy, null);//右下
    private Drawable deleteDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.icon_option_delete, null);//左上
    private Drawable copyDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.icon_adjust_copy, null);//右上
    private Drawable boldDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.icon_adjust_bold, null);//左下
    private Drawable lineDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.icon_adjust_under_line, null);
    private Drawable yZoomDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.icon_zoom_y, null);//下中
    private Drawable colorDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.icon_adjust_color, null);//左中
    private Drawable fontDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.vec_edit_font, null);//上中
    /**
     * Every handle box uses this single size, taken from xZoomDrawable, for both drawing and hit
     * testing.
     */
    private int mDrawableWidth = xZoomDrawable.getIntrinsicWidth();
    private int mDrawableHeight = xZoomDrawable.getIntrinsicHeight();

    private OnViewOptionClickListener onViewOptionClickListener;
    private OnViewMoveListener onViewMoveListener;

    private TextConfig textConfig;

    public AdjustTextView(Context context) {
        this(context, false);
    }

    /**
     * Calls the AttributeSet constructor first, so a title view is disabled only after the
     * listeners and flags below are set, and the title flag is then copied into the config.
     */
    public AdjustTextView(Context context, boolean isTitle) {
        this(context, null);
        this.isTitle = isTitle;
        if (isTitle) {
            setEnabled(false);
        }
        getTextConfig().setTitle(isTitle);
    }

    /**
     * The action mode callback returns false from onCreateActionMode, so no selection toolbar
     * appears; together with no long click and no selectable text, touches reach the gesture code
     * instead. Registering itself as TextWatcher keeps the config text in step with typing.
     */
    public AdjustTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setCustomSelectionActionModeCallback(new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {

            }

        });
        setLongClickable(false);
        setTextIsSelectable(false);
        setBackground(null);
        addTextChangedListener(this);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (frameRecF == null) {
            frameRecF = new RectF();
        }
        frameRecF.left = paddingDefault / 2f;
        frameRecF.top = paddingDefault / 2f;
        frameRecF.right = w - paddingDefault / 2f;
        frameRecF.bottom = h - paddingDefault / 2f;
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        getTextConfig().setText(text.toString());
        if (isTitle) {
            setGravity(Gravity.CENTER_HORIZONTAL);
        }
        int padding = (int) getResources().getDimension(R.dimen.dp16);
        setPadding(2 * padding, padding, 2 * padding, padding);
        super.setText(text, type);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float rawX = event.getRawX();
        float rawY = event.getRawY();
        float deltaY, deltaX;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                isEditStatus = true;
                if (onViewOptionClickListener != null) {
                    onViewOptionClickListener.onEditStart();
                }
                downRawX = rawX;
                downRawY = rawY;
                // The hit test uses view-local coordinates, while the deltas use raw screen
                // coordinates, so moving the view during a drag does not distort the deltas.
                gestureStatus = judgeGestureStatus(event.getX(), event.getY());
                initPositionX = rawX;
                initPositionY = rawY;
                downTime = SystemClock.uptimeMillis();
                break;
            case MotionEvent.ACTION_UP:
                // a short press on a handle counts as a click
                if (SystemClock.uptimeMillis() - downTime < 100) {
                    if (gestureStatus == GESTURE_STATUS_DELETE) {
                        if (onViewOptionClickListener != null) {
                            onViewOptionClickListener.onDelete();
                        }
                    } else if (gestureStatus == GESTURE_STATUS_COPY) {
                        if (onViewOptionClickListener != null) {
                            onViewOptionClickListener.onCopy();
                        }
                    } else if (gestureStatus == GESTURE_STATUS_FONT) {
                        if (onViewOptionClickListener != null) {
                            onViewOptionClickListener.onFontChange();
                        }
                    } else if (gestureStatus == GESTURE_STATUS_COLOR) {
                        if (onViewOptionClickListener != null) {
                            onViewOptionClickListener.onColorChange();
                        }
                    } else if (gestureStatus == GESTURE_STATUS_ZOOM_X) {
                        // The three zoom handles work only by dragging; tapping one just reports a
                        // hint message through onOpError.
                        if (onViewOptionClickListener != null) {
                            onViewOptionClickListener.onOpError("这是一个拖拽按钮，请按住拖拽！");
                        }
                    } else if (gestureStatus == GESTURE_STATUS_ZOOM_Y) {
                        if (onViewOptionClickListener != null) {
                            onViewOptionClickListener.onOpError("这是一个拖拽按钮，请按住拖拽！");
                        }
                    } else if (gestureStatus == GESTURE_STATUS_ZOOM_XY) {
                        if (onViewOptionClickListener != null) {
                            onViewOptionClickListener.onOpError("这是一个拖拽按钮，请按住拖拽！");
                        }
                    } else if (gestureStatus == GESTURE_STATUS_BOLD) {
                        // Bold and underline toggle locally without calling the listener.
                        setBold(!isBold());
                    } else if (gestureStatus == GESTURE_STATUS_UNDER_LINE) {
                        setUnderLine(!isUnderLine());
                    } else if (gestureStatus == GESTURE_STATUS_DRAG && (Math.abs(rawX - initPositionX) < 5 && Math.abs(rawY - initPositionY) < 5)) {
                        gestureStatus = GESTURE_STATUS_EDIT;
                        requestFocus();
                    }
                    // After a short tap, only EDIT keeps focus; every other handle tap hides the
                    // soft keyboard and drops focus.
                    if (gestureStatus == GESTURE_STATUS_EDIT) {
                        requestFocus();
                    } else {
                        SystemUtils.getInstance().hideSoftInput(getContext(), AdjustTextView.this);
                        clearFocus();
                    }
                }
                downTime = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                // Incremental delta since the previous event; the stored position is updated
                // before any branch runs.
                deltaX = rawX - downRawX;
                deltaY = rawY - downRawY;
                downRawX = rawX;
                downRawY = rawY;
                // The view moves by half the finger delta. Title views never move horizontally,
                // and setTranslationX ignores them too.
                if (gestureStatus == GESTURE_STATUS_DRAG) {
                    if (!isTitle) {
                        setTranslationX(getTranslationX() + deltaX / 2);
                    }
                    setTranslationY(getTranslationY() + deltaY / 2);
                } else if (gestureStatus == GESTURE_STATUS_ZOOM_X) {
                    // Letter spacing is in ems, so a 50 px drag to the right adds 0.1. The result
                    // is clamped at 0, so the spacing never goes negative.
                    float letterSpacing = getLetterSpacing() + deltaX / 500;
                    setLetterSpacing(letterSpacing >= 0 ? letterSpacing : 0);
                    if (getTextConfig().getBgW() != 0) {
                        getTextConfig().setLetterSpacing(getLetterSpacing());
                    }
                } else if (gestureStatus == GESTURE_STATUS_ZOOM_Y) {
                    // Adds one fifth of the vertical delta, in pixels, to the extra line spacing.
                    setLineSpace(getLineSpacingExtra() + deltaY / 5);
                } else if (gestureStatus == GESTURE_STATUS_ZOOM_XY) {
                    // The size change is split across the characters: dx=10, dy=10 and 4
                    // characters add 5 px. Shrinking stops once the size is 5 px or less, and
                    // empty text is skipped so there is no division by zero.
                    float value = deltaX + deltaY;
                    if (value < 0 && getTextSize() <= 5) {
                        break;
                    }
                    int length = getText().toString().length();
                    if (length == 0) {
                        break;
                    }
                    setTextSize(TypedValue.COMPLEX_UNIT_PX, getTextSize() + value / length);
                }
                break;
        }

        // Passing events to the text field only in EDIT or while focused lets it place the cursor
        // and show the keyboard.
        if (gestureStatus == GESTURE_STATUS_EDIT || hasFocus()) {
            super.onTouchEvent(event);
        }
        return true;
    }

    /**
     * Checks the handle boxes in a fixed order, and the first match wins. Strict comparisons mean
     * a touch exactly on a box edge falls through to DRAG. Example: width 300, height 150, handle
     * 48; a touch at (280,75) lies in x 252..300 and y 51..99, giving ZOOM_X.
     */
    private int judgeGestureStatus(float x, float y) {
        if ((x > getWidth() - mDrawableWidth) && (x < getWidth()) && (y > getHeight() / 2f - mDrawableHeight / 2f) && (y < getHeight() / 2f + mDrawableHeight / 2f)) {
            return GESTURE_STATUS_ZOOM_X;
        }
        if ((x > getWidth() - mDrawableWidth) && (x < getWidth()) && (y > getHeight() - mDrawableHeight) && (y < getHeight())) {
            return GESTURE_STATUS_ZOOM_XY;
        }
        if ((x > 0f) && (x < mDrawableWidth) && (y > 0f) && (y < mDrawableHeight)) {
            return GESTURE_STATUS_DELETE;
        }
        if ((x > getWidth() - mDrawableWidth) && (x < getWidth()) && (y > 0f) && (y < mDrawableHeight)) {
            return GESTURE_STATUS_COPY;
        }
        if ((x > 0f) && (x < mDrawableWidth) && (y > getHeight() - mDrawableHeight) && (y < getHeight())) {
            return GESTURE_STATUS_BOLD;
        }
        if ((x > getWidth() / 2f - mDrawableWidth / 2f) && (x < getWidth() / 2f + mDrawableWidth / 2f) && (y > getHeight() - mDrawableHeight) && (y < getHeight())) {
            return GESTURE_STATUS_ZOOM_Y;
        }
        if ((x > getWidth() / 2f - mDrawableWidth / 2f) && (x < getWidth() / 2f + mDrawableWidth / 2f) && (y > 0f) && (y < mDrawableHeight)) {
            return GESTURE_STATUS_FONT;
        }
        if ((x > 0f) && (x < mDrawableWidth) && (y > getHeight() / 2f - mDrawableHeight / 2f) && (y < getHeight() / 2f + mDrawableHeight / 2f)) {
            return GESTURE_STATUS_COLOR;
        }
        return GESTURE_STATUS_DRAG;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!isEditStatus) {
            return;
        }
        canvas.save();
        if (paint == null) {
            initPaint();
        }
        canvas.drawRect(frameRecF, paint);

        if (xZoomDrawable != null) {
            xZoomDrawable.setBounds(getWidth() - mDrawableWidth, getHeight() / 2 - mDrawableHeight / 2, getWidth(), getHeight() / 2 + mDrawableHeight / 2);
            xZoomDrawable.draw(canvas);
            xyZoomDrawable.setBounds(getWidth() - mDrawableWidth, getHeight() - mDrawableHeight, getWidth(), getHeight());
            xyZoomDrawable.draw(canvas);
            deleteDrawable.setBounds(0, 0, mDrawableWidth, mDrawableHeight);
            deleteDrawable.draw(canvas);
            copyDrawable.setBounds(getWidth() - mDrawableWidth, 0, getWidth(), mDrawableHeight);
            copyDrawable.draw(canvas);
            fontDrawable.setBounds(getWidth() / 2 - mDrawableWidth / 2, 0, getWidth() / 2 + mDrawableWidth / 2, mDrawableHeight);
            fontDrawable.draw(canvas);
            colorDrawable.setBounds(0, getHeight() / 2 - mDrawableHeight / 2, mDrawableWidth, getHeight() / 2 + mDrawableHeight / 2);
            colorDrawable.draw(canvas);
            yZoomDrawable.setBounds(getWidth() / 2 - mDrawableWidth / 2, getHeight() - mDrawableHeight, getWidth() / 2 + mDrawableWidth / 2, getHeight());
            yZoomDrawable.draw(canvas);
            boldDrawable.setBounds(0, getHeight() - mDrawableHeight, mDrawableWidth, getHeight());
            boldDrawable.draw(canvas);
            canvas.restore();
        }

    }

    private void initPaint() {
        // Created on the first edit-mode draw and reused afterwards.
        paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2);// 设置画笔粗细
        paint.setColor(Color.RED);
    }

    /**
     * 设置编辑状态
     */
    @Override
    public void setIsEditStatus(boolean isEditStatus) {
        this.isEditStatus = isEditStatus;
        if (isEditStatus) {
            requestFocus();
        } else {
            clearFocus();
        }
        invalidate();
    }

    @Override
    public boolean getEditStatus() {
        return isEditStatus;
    }

    public boolean isUnderLine() {
        return isUnderLine;
    }

    /**
     * Underlining rebuilds the text with one UnderlineSpan covering all of it; turning it off sets
     * a plain string, which drops every span. Both paths go through setText.
     */
    public void setUnderLine(boolean underLine) {
        getTextConfig().setUnderLine(underLine);
        isUnderLine = underLine;
        if (underLine) {
            SpannableString underlined = new SpannableString(getText().toString());
            underlined.setSpan(new UnderlineSpan(), 0, underlined.length(), 0);
            setText(underlined);
        } else {
            setText(getText().toString());
        }
    }

    /**
     * Unlike the constructor, this method also re-enables the view when the flag is false.
     */
    public void setIsTitle(boolean isTitle) {
        this.isTitle = isTitle;
        getTextConfig().setTitle(isTitle);
        setEnabled(!isTitle);
    }

    public boolean isBold() {
        return isBold;
    }

    /**
     * Bold is applied as fake bold on the paint, not as a span. Setting the current text again
     * makes the layout pick up the new paint.
     */
    public void setBold(boolean bold) {
        getTextConfig().setBold(bold);
        isBold = bold;
        getPaint().setFakeBoldText(isBold);
        setText(getText());
    }

    public String getFontPath() {
        return fontPath;
    }

    @Override
    public void setLetterSpacing(float letterSpacing) {
        // Every letter spacing change, from code or from the ZOOM_X drag, is recorded in the
        // config.
        getTextConfig().setLetterSpacing(letterSpacing);
        super.setLetterSpacing(letterSpacing);
    }

    @Override
    public float getLetterSpacing() {
        return super.getLetterSpacing();
    }

    /**
     * Treats the value as extra pixels with a multiplier of 1; getLineSpace reads it back from the
     * config, not from the view.
     */
    public void setLineSpace(float lineSpace) {
        getTextConfig().setLineSpace(lineSpace);
        super.setLineSpacing(lineSpace, 1);
    }

    public float getLineSpace() {
        return getTextConfig().getLineSpace();
    }

    /**
     * The config receives the raw argument even when it is empty, but the field keeps its previous
     * non-empty path, so an empty argument reapplies the current font.
     */
    public void setFontPath(String fontPath) {
        getTextConfig().setTextFont(fontPath);
        if (StringUtils.isNotEmpty(fontPath)) {
            this.fontPath = fontPath;
        }
        if (StringUtils.equal("-1", this.fontPath)) {
            getPaint().setTypeface(Typeface.DEFAULT);
        } else {
            getPaint().setTypeface(Typeface.createFromAsset(getContext().getAssets(), this.fontPath));
        }
        setText(getText());
    }

    @Override
    public void setTranslationX(float translationX) {
        if (isTitle) {
            return;
        }
        if (getTextConfig().getBgW() != 0) {
            getTextConfig().setTransXRate(translationX / textConfig.getBgW());
        }
        super.setTranslationX(translationX);
    }

    @Override
    public void setTranslationY(float translationY) {
        if (getTextConfig().getBgH() != 0) {
            getTextConfig().setTransYRate(translationY / textConfig.getBgH());
        }
        super.setTranslationY(translationY);
    }

    @Override
    public void setTextSize(int unit, float size) {
        if (getTextConfig().getBgW() != 0) {
            getTextConfig().setTextSizeRate(size / textConfig.getBgW());
        }
        super.setTextSize(unit, size);
    }

    @Override
    public void setTextColor(@ColorInt int color) {
        getTextConfig().setTextColor(color);
        super.setTextColor(color);
    }

    /**
     * Creates the config on first use, so this never returns null and setters can write to it
     * before any config is supplied.
     */
    public TextConfig getTextConfig() {
        if (textConfig == null) {
            textConfig = new TextConfig();
        }
        return textConfig;
    }

    /**
     * A null argument is replaced with a fresh config. The new values are not applied to the
     * view's current appearance.
     */
    public void setTextConfig(TextConfig textConfig) {
        this.textConfig = textConfig == null ? new TextConfig() : textConfig;
    }

    public void setOnViewOptionClickListener(OnViewOptionClickListener onViewOptionClickListener) {
        this.onViewOptionClickListener = onViewOptionClickListener;
    }

    public void setOnViewMoveListener(OnViewMoveListener onViewMoveListener) {
        this.onViewMoveListener = onViewMoveListener;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        getTextConfig().setText(s.toString());
    }

    /**
     * 操作回调
     */
    public interface OnViewOptionClickListener {
        /**
         * 进入编辑模式
         */
        void onEditStart();

        /**
         * 删除
         */
        void onDelete();

        /**
         * 拷贝
         */
        void onCopy();

        /**
         * 颜色改变
         */
        void onColorChange();

        /**
         * 字体改变
         */
        void onFontChange();

        /**
         * 提示操作错误
         *
         * @param msg 错误提示
         */
        void onOpError(String msg);
    }

    public interface OnViewMoveListener {
        /**
         * view被移动
         *
         * @param x x轴移动数值
         * @param y y轴移动数值
         */
        void onMove(float x, float y);
    }
}

/*
 * Draws one horizontal line, and lets the user drag and resize it with touch once it is in edit
 * mode. On each press, the touch position is matched against five icon regions to pick a gesture.
 * Move events then shift the view's translation or grow its layout width or stroke height. A
 * release within 100 ms fires the delete, copy or colour callback, or marks a tap as edit mode.
 * Every change to size, stroke or translation is also stored in the LineConfig as a ratio to its
 * background size, but only when that size is non-zero.
 */
package cn.galrafen.cmaker.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.content.res.ResourcesCompat;

import cn.galrafen.cmaker.R;
import cn.galrafen.cmaker.ui.edit.bean.LineConfig;

public class AdjustLineView extends View implements IEditBaseView {
    /**
     * These are the gesture codes. One is chosen on ACTION_DOWN, and ACTION_UP always resets it to
     * DRAG.
     */
    public static final int GESTURE_STATUS_DRAG = 0;
    public static final int GESTURE_STATUS_ZOOM_X = 1;
    public static final int GESTURE_STATUS_ZOOM_Y = 2;
    public static final int GESTURE_STATUS_DELETE = 3;
    public static final int GESTURE_STATUS_COPY = 4;
    public static final int GESTURE_STATUS_EDIT = 5;
    public static final int GESTURE_STATUS_COLOR = 6;
    //    1.默认padding 边框距离view边缘的距离
    private final int paddingDefault = (int) getResources().getDimension(R.dimen.dp16);
    private long downTime;
    //    2.手势状态，用以判断点击处触发的手势
    private int gestureStatus = GESTURE_STATUS_DRAG;
    private RectF frameRecF;
    private Paint paint;
    private int lineHeight;
    private boolean isEditStatus;
    /**
     * All five icons share the zoom-X icon's intrinsic size, both for drawing and for hit testing.
     */
    private Drawable xZoomDrawable, yZoomDrawable, deleteDrawable, copyDrawable, colorDrawable;
    private int mDrawableWidth;
    private int mDrawableHeight;
    private OnViewOptionClickListener onViewOptionClickListener;
    private OnViewMoveListener onViewMoveListener;
    private LineConfig lineConfig;
    float initPositionX, initPositionY;//用以在点击时展示虚线框
    /**
     * These hold the previous raw position, updated on each move so that every delta is
     * incremental. initPositionX and initPositionY keep the down point, which is used to detect a
     * tap.
     */
    float downRawX, downRawY;

    public AdjustLineView(Context context) {
        this(context, null);
    }

    public AdjustLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.lineHeight = (int) getResources().getDimension(R.dimen.line_height_default);
        isEditStatus = false;
        initPositionX = 0;
        initPositionY = 0;
        xZoomDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.icon_zoom_x, null);
        yZoomDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.icon_zoom_y, null);
        deleteDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.icon_option_delete, null);
        copyDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.icon_option_add, null);
        colorDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.icon_adjust_color, null);
        mDrawableWidth = xZoomDrawable.getIntrinsicWidth();
        mDrawableHeight = xZoomDrawable.getIntrinsicHeight();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The frame is rebuilt on each size change. With padding 32 and a 300×100 view, it spans
        // (16,16) to (284,84).
        if (frameRecF == null) frameRecF = new RectF();
        frameRecF.left = paddingDefault / 2f;
        frameRecF.top = paddingDefault / 2f;
        frameRecF.right = w - paddingDefault / 2f;
        frameRecF.bottom = h - paddingDefault / 2f;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Raw screen coordinates are used for deltas because the view itself moves with
        // translation. View-local coordinates would shift under the finger.
        float currRawX = event.getRawX();
        float currRawY = event.getRawY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Any press enters edit status and reports onEditStart, before the gesture is
                // known.
                isEditStatus = true;
                if (null != onViewOptionClickListener) {
                    onViewOptionClickListener.onEditStart();
                }
                downTime = SystemClock.uptimeMillis();
                downRawX = currRawX;
                downRawY = currRawY;
                
                initPositionX = currRawX;
                initPositionY = currRawY;
                // The hit test needs view-local coordinates, because the icon regions are relative
                // to the view.
                gestureStatus = judgeGestureStatus(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                float diffX = currRawX - downRawX;
                float diffY = currRawY - downRawY;
                downRawX = currRawX;
                downRawY = currRawY;
                // This cast requires a RelativeLayout parent. Width and height are pinned to the
                // current pixel size, so the deltas add to real numbers instead of a wrap_content
                // constant.
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();
                params.width = getWidth();
                params.height = getHeight();
                switch (gestureStatus) {
                    case GESTURE_STATUS_DRAG:
                        if (null != onViewMoveListener) {
                            // The listener receives the full finger delta, while the view itself
                            // moves by only half of it.
                            onViewMoveListener.onMove(diffX, diffY);
                        }
                        // A 20 px finger move shifts the translation by 10 px. The overridden
                        // setters also record the new translation ratio.
                        setTranslationX(getTranslationX() + diffX / 2);
                        setTranslationY(getTranslationY() + diffY / 2);
                        break;
                    case GESTURE_STATUS_ZOOM_X:
//                        边界控制
                        if (diffX < 0 && params.width <= mDrawableWidth)
                            return true;

                        // The compound assignment truncates the float sum: 200 plus 10.7 becomes
                        // 210.
                        params.width += diffX;
                        if (getLineConfig().getBgW() != 0) {
                            // The width ratio is taken against the background width, so 210 over
                            // 1050 gives 0.2.
                            getLineConfig().setWidthRate(params.width * 1.0F / getLineConfig().getBgW());
                        }
                        break;
                    case GESTURE_STATUS_ZOOM_Y:
                        // Shrinking stops once the stroke reaches zero, but growing is still
                        // allowed.
                        if (diffY < 0 && lineHeight <= 0)
                            return true;
                        // Both the view height and the stroke grow by half the delta, so a 10 px
                        // move adds 5 to each. The clamp below catches one large upward move that
                        // overshoots past zero.
                        params.height += diffY / 2;
                        lineHeight += diffY / 2;
                        if (lineHeight < 0) lineHeight = 0;
                        if (getLineConfig().getBgH() != 0) {
                            getLineConfig().setHeightRate(lineHeight * 1.0F / getLineConfig().getBgH());
                        }
                        break;
                }
                // The params are applied for every gesture, drag included, where they only hold
                // the current size.
                setLayoutParams(params);
                break;
            case MotionEvent.ACTION_UP:
                // Only a release within 100 ms counts as a click. Longer presses on an icon do
                // nothing on release.
                if ((SystemClock.uptimeMillis() - downTime) < 100) {
                    switch (gestureStatus) {
                        case GESTURE_STATUS_DELETE:
                            if (null != onViewOptionClickListener) {
                                onViewOptionClickListener.onDelete();
                            }
                            break;
                        case GESTURE_STATUS_COPY:
                            if (null != onViewOptionClickListener) {
                                onViewOptionClickListener.onCopy();
                            }
                            break;
                        case GESTURE_STATUS_COLOR:
                            Toast.makeText(getContext(), "COLOR", Toast.LENGTH_SHORT).show();
                            if (null != onViewOptionClickListener) {
                                onViewOptionClickListener.onColorChange();
                            }
                            break;
                        case GESTURE_STATUS_DRAG:
//                            100毫秒的间隔，外加5像素的移动范围
                            if (Math.abs(currRawX - initPositionX) < 5 && Math.abs(currRawY - initPositionY) < 5) {
                                gestureStatus = GESTURE_STATUS_EDIT;
                                isEditStatus = true;
                                invalidate();
                            }
                            break;
                    }
                }
                // Resetting here means the next press always starts from DRAG unless it lands on
                // an icon.
                gestureStatus = GESTURE_STATUS_DRAG;
                break;
        }
        return true;
    }

    /**
     * 根据点击位置判断手势状态
     *
     * @param x MotionEvent的x
     * @param y MotionEvent的y
     * @return 当前手势状态
     */
    private int judgeGestureStatus(float x, float y) {
//        右侧缩放区域
        if (x > getWidth() - mDrawableWidth
                && x < getWidth()
                && y > (getHeight() / 2.f - mDrawableHeight / 2.f)
                && y < (getHeight() / 2.f + mDrawableHeight / 2.f)) {
            // The regions are tested in this order, and the first match wins, which matters when a
            // small view makes them overlap. The bounds are strict, so a touch exactly on an icon
            // edge falls through to drag.
            return GESTURE_STATUS_ZOOM_X;
        }
//        下方缩放区域
        if (x > getWidth() / 2.f - mDrawableWidth / 2.f
                && x < getWidth() / 2.f + mDrawableWidth / 2.f
                && y > (getHeight() - mDrawableHeight)
                && y < getHeight()
        ) {
            return GESTURE_STATUS_ZOOM_Y;
        }
//        删除按钮
        if (x > 0
                && x < mDrawableWidth
                && y > 0
                && y < mDrawableHeight) {
            return GESTURE_STATUS_DELETE;
        }
//        复制按钮
        if (x > getWidth() - mDrawableWidth
                && x < getWidth()
                && y > 0
                && y < mDrawableHeight) {
            return GESTURE_STATUS_COPY;
        }
        //        换色按钮
        if (x > 0
                && x < mDrawableWidth
                && y > (getHeight() / 2.f - mDrawableHeight / 2.f)
                && y < (getHeight() / 2.f + mDrawableHeight / 2.f)) {
            return GESTURE_STATUS_COLOR;
        }
        // Any touch outside the icon regions drags the line.
        return GESTURE_STATUS_DRAG;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (paint == null) {
            initPaint();
        }
        // The stroke width is the line height. The line runs between the left and right icon
        // columns at mid-height: with width 300 and icon 48 it goes from 48 to 252.
        paint.setStrokeWidth(lineHeight);
        paint.setColor(getLineConfig().getLineColor());
        canvas.drawLine(mDrawableWidth, getHeight() / 2.f, getWidth() - mDrawableWidth, getHeight() / 2.f, paint);

        if (isEditStatus) {
            // The shared paint is reset to a thin red stroke for the frame. The next draw sets the
            // stroke back to the line height and colour. Icon bounds use integer halves, so odd
            // sizes round down.
            paint.setStrokeWidth(2);
            paint.setColor(Color.RED);
            canvas.drawRect(frameRecF, paint);

            //            右侧
            xZoomDrawable.setBounds(getWidth() - mDrawableWidth,
                    getHeight() / 2 - mDrawableHeight / 2,
                    getWidth(),
                    getHeight() / 2 + mDrawableHeight / 2);
            xZoomDrawable.draw(canvas);
//            下方
            yZoomDrawable.setBounds(getWidth() / 2 - mDrawableWidth / 2,
                    getHeight() - mDrawableHeight,
                    getWidth() / 2 + mDrawableWidth / 2,
                    getHeight());
            yZoomDrawable.draw(canvas);
//          左上：删除
            deleteDrawable.setBounds(
                    0,
                    0,
                    mDrawableWidth,
                    mDrawableHeight);
            deleteDrawable.draw(canvas);
//          右上：复制
            copyDrawable.setBounds(getWidth() - mDrawableWidth,
                    0,
                    getWidth(),
                    mDrawableHeight);
            copyDrawable.draw(canvas);
//            左中：换色
            colorDrawable.setBounds(0,
                    getHeight() / 2 - mDrawableHeight / 2,
                    mDrawableWidth,
                    getHeight() / 2 + mDrawableHeight / 2);
            colorDrawable.draw(canvas);
        }
    }

    private void initPaint() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        // This initial stroke width and colour are overwritten in onDraw before anything is drawn.
        paint.setStrokeWidth(getResources().getDimension(R.dimen.line_view_height_default));
        paint.setColor(Color.RED);
    }

    public void setOnViewMoveListener(OnViewMoveListener onViewMoveListener) {
        this.onViewMoveListener = onViewMoveListener;
    }

    /**
     * Focus follows edit status: entering edit mode requests focus, and leaving it clears focus.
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

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSpecSize;//获取宽-测量规则的模式和大小
        int heightSpecSize;//获取高-测量规则的模式和大小
        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);
        //获取wrap_content的宽
        int width = widthSpecMode == MeasureSpec.AT_MOST ? (int) getResources().getDimension(R.dimen.line_width_default) : widthSpecSize;
        //获取wrap_content的高
        int height = heightSpecMode == MeasureSpec.AT_MOST ? getDefaultHeight() : heightSpecSize;
        setMeasuredDimension(width, height);
    }

    public int getDefaultHeight() {
        // Three icon heights leave room for the top icon row, the middle line and its icons, and
        // the bottom zoom icon.
        return mDrawableHeight * 3;
    }

    /**
     * 设置线条高度
     */
    public void setLineHeight(int lineHeight) {
        // The stroke is not clamped here, unlike the touch resize. The height ratio is updated
        // only when the background height is known.
        this.lineHeight = lineHeight;
        if (getLineConfig().getBgH() != 0) {
            getLineConfig().setHeightRate(lineHeight * 1.0F / getLineConfig().getBgH());
        }
        invalidate();
    }

    public void setLineColor(int color) {
        getLineConfig().setLineColor(color);
        invalidate();
    }

    @Override
    public void setTranslationX(float translationX) {
        // Every translation change, including drag and external calls, stores its ratio to the
        // background width before moving. getLineConfig has already ensured that lineConfig is
        // non-null.
        if (getLineConfig().getBgW() != 0) {
            getLineConfig().setTransXRate(translationX / lineConfig.getBgW());
        }
        super.setTranslationX(translationX);
    }

    @Override
    public void setTranslationY(float translationY) {
        // This mirrors the X case, with the ratio taken against the background height.
        if (getLineConfig().getBgH() != 0) {
            getLineConfig().setTransYRate(translationY / lineConfig.getBgH());
        }
        super.setTranslationY(translationY);
    }

    public LineConfig getLineConfig() {
        // A LineConfig is created lazily, so callers never receive null.
        if (lineConfig == null) {
            lineConfig = new LineConfig();
        }
        return lineConfig;
    }

    public void setLineConfig(LineConfig lineConfig) {
        // A null argument is replaced with a fresh LineConfig, so the field never holds null.
        this.lineConfig = lineConfig == null ? new LineConfig() : lineConfig;
    }

    public void setOnViewOptionClickListener(OnViewOptionClickListener onViewOptionClickListener) {
        this.onViewOptionClickListener = onViewOptionClickListener;
    }

    /**
     * onMove is called once per move event during a drag, with the raw delta since the previous
     * event.
     */
    public interface OnViewMoveListener {
        void onMove(float dx, float dy);
    }

    /**
     * onEditStart fires on every press. The other three fire only on a quick tap on their icon.
     */
    public interface OnViewOptionClickListener {
        void onDelete();

        void onCopy();

        void onColorChange();

        void onEditStart();
    }
}

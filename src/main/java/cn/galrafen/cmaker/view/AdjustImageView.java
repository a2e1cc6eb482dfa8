/*
 * A touch lands on a handle or on the image: ACTION_DOWN picks the gesture by where the touch
 * lands, ACTION_MOVE drags the centre or scales and turns around it, and a quick ACTION_UP counts
 * as a tap on delete or on the image. centerPoint and the ImgConfig hold the shared state.
 * setCenterPoint and setScaleXY both end in updateLayout, which resizes and places the view, while
 * setImageDegree only rotates it. The background size must be in the ImgConfig before
 * setCenterPoint is called, or the centre rates are not updated.
 */
package cn.galrafen.cmaker.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.res.ResourcesCompat;

import cn.galrafen.cmaker.R;
import cn.galrafen.cmaker.ui.edit.bean.ImgConfig;

/**
 * An image element with an edit frame. The view is sized to the scaled bitmap plus one handle
 * size, placed by translation so its centre sits on the centre point, and turned with setRotation.
 * Centre, scale and degree are also stored in ImgConfig, the centre as rates of the background size.
 */
public class AdjustImageView extends AppCompatImageView implements IEditBaseView {
    /**
     * These constants are the gesture states. DRAG is the default after each touch; EDIT is set
     * only by a short tap that barely moves.
     */
    public static final int GESTURE_STATUS_DRAG = 0;
    public static final int GESTURE_STATUS_ZOOM_ROTATE = 1;
    public static final int GESTURE_STATUS_DELETE = 2;
    public static final int GESTURE_STATUS_EDIT = 3;
    private int gestureStatus = GESTURE_STATUS_DRAG;
    /**
     * The uptime of the last ACTION_DOWN. An ACTION_UP that comes within 100 ms of it counts as a
     * tap.
     */
    private long downTime;
    /**
     * The frame and the handles are drawn only while this is true.
     */
    private boolean isEditStatus;
    private Paint paint;
    /**
     * The dashed frame, inset half a handle on each side. It is made in onSizeChanged, so onDraw
     * draws nothing before the first layout.
     */
    private RectF frameRecF;
    private Drawable zoomDrawable, deleteDrawable;
    /**
     * The handle size is taken from the zoom icon, and the delete icon is drawn at the same size.
     */
    private int mDrawableWidth;
    private int mDrawableHeight;
    /**
     * The bitmap is kept to compute the view size from the scale.
     */
    private Bitmap bitmap;
    private ImgConfig imgConfig;
    private OnViewOptionClickListener onViewOptionClickListener;
    //    中心点，父布局中的像素坐标
    private final PointF centerPoint = new PointF();
    /**
     * The raw position at ACTION_DOWN. On ACTION_UP it measures the total travel for the tap test.
     */
    float initPositionX, initPositionY;
    /**
     * The raw position of the previous event, updated on each move so that each move gives only
     * its own delta.
     */
    float downRawX, downRawY;
    //    缩放旋转时手指在父布局中的位置
    float touchX, touchY;

    public AdjustImageView(Context context) {
        this(context, null);
    }

    public AdjustImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        zoomDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.icon_zoom_xy, null);
        deleteDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.icon_option_delete, null);
        mDrawableWidth = zoomDrawable.getIntrinsicWidth();
        mDrawableHeight = zoomDrawable.getIntrinsicHeight();
        // The image fills the view inside half a handle on each side, so the handles sit centred
        // on the image's corners.
        setScaleType(ScaleType.FIT_XY);
        // For example, a 40×40 handle gives 20 px of padding all round, so a 200×100 scaled image
        // sits in a 240×140 view.
        setPadding(mDrawableWidth / 2, mDrawableHeight / 2, mDrawableWidth / 2, mDrawableHeight / 2);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        // The bitmap is stored before updateLayout runs, so the new size is computed from it.
        bitmap = bm;
        super.setImageBitmap(bm);
        updateLayout();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (frameRecF == null) frameRecF = new RectF();
        // The frame is the padded image area, which is exactly where FIT_XY draws the bitmap.
        frameRecF.left = mDrawableWidth / 2f;
        frameRecF.top = mDrawableHeight / 2f;
        frameRecF.right = w - mDrawableWidth / 2f;
        frameRecF.bottom = h - mDrawableHeight / 2f;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Raw screen coordinates stay stable while the view moves and rotates under the finger.
        float currRawX = event.getRawX();
        float currRawY = event.getRawY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Every touch enters edit status and tells the listener, even one that becomes a
                // drag.
                isEditStatus = true;
                if (null != onViewOptionClickListener) {
                    onViewOptionClickListener.onEditStart();
                }
                downTime = SystemClock.uptimeMillis();
                downRawX = currRawX;
                downRawY = currRawY;
                initPositionX = currRawX;
                initPositionY = currRawY;
                // The hit test uses local coordinates, which already account for the view's
                // rotation.
                gestureStatus = judgeGestureStatus(event.getX(), event.getY());
                // The touch point is local to the unrotated view; turning its offset from the view
                // centre by the degree gives the finger's place in the parent.
                double radians = Math.toRadians(getImgConfig().getDegree());
                // The offsets are taken from the centre of the computed view size.
                float localX = event.getX() - getViewWidth() / 2f;
                float localY = event.getY() - getViewHeight() / 2f;
                // For example, at 90° a local offset of (10, 0) gives 10·0 − 0·1 = 0 and 10·1 +
                // 0·0 = 10, so the finger is at the centre plus (0, 10).
                touchX = centerPoint.x + (float) (localX * Math.cos(radians) - localY * Math.sin(radians));
                touchY = centerPoint.y + (float) (localX * Math.sin(radians) + localY * Math.cos(radians));
                // Redrawing shows the frame and the handles.
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                // Raw screen coordinates, as the view itself moves and turns under the finger.
                float diffX = currRawX - downRawX;
                float diffY = currRawY - downRawY;
                downRawX = currRawX;
                downRawY = currRawY;
                switch (gestureStatus) {
                    case GESTURE_STATUS_DRAG:
                        // The centre moves by this event's delta, and setCenterPoint then updates
                        // the rates and the translation.
                        setCenterPoint(new PointF(centerPoint.x + diffX, centerPoint.y + diffY));
                        break;
                    case GESTURE_STATUS_ZOOM_ROTATE:
                        // These are the vectors from the centre to the finger before and after
                        // this move, both in parent coordinates.
                        float lastX = touchX - centerPoint.x;
                        float lastY = touchY - centerPoint.y;
                        touchX += diffX;
                        touchY += diffY;
                        float currX = touchX - centerPoint.x;
                        float currY = touchY - centerPoint.y;
                        double lastLength = Math.hypot(lastX, lastY);
                        double currLength = Math.hypot(currX, currY);
                        // A finger exactly on the centre gives a zero length, which allows no
                        // ratio and no angle, so the move is skipped.
                        if (lastLength == 0 || currLength == 0) {
                            break;
                        }
                        // The scale follows the finger's distance from the centre, the degree its
                        // angle around the centre.
                        float factor = (float) (currLength / lastLength);
                        // Both axes get the same factor, which keeps the aspect ratio. For
                        // example, if the finger moves from (30, 40) to (60, 80) relative to the
                        // centre, the length goes from 50 to 100, so the factor is 2 and the angle
                        // is unchanged.
                        float scaleX = getImgConfig().getScaleX() * factor;
                        float scaleY = getImgConfig().getScaleY() * factor;
//                        边界控制：图片不小于一个按钮
                        if (!(factor < 1 && bitmap != null
                                && (bitmap.getWidth() * scaleX < mDrawableWidth || bitmap.getHeight() * scaleY < mDrawableHeight))) {
                            // Growing is always allowed. Shrinking is refused if either scaled
                            // side would fall below the handle size: with a bitmap 100 px wide and
                            // a 40 px handle, scaleX 0.39 gives 39 < 40, so it is skipped. The
                            // rotation below still applies.
                            setScaleXY(scaleX, scaleY);
                        }
                        // The angle step is wrapped into −180..180. For example, going from 170°
                        // to −170° gives −340, which becomes +20.
                        float degree = (float) Math.toDegrees(Math.atan2(currY, currX) - Math.atan2(lastY, lastX));
                        if (degree > 180) degree -= 360;
                        if (degree < -180) degree += 360;
                        // Java's % keeps the sign, so the degree stays between −360 and 360.
                        setImageDegree((getImgConfig().getDegree() + degree) % 360);
                        break;
                }
                break;
            case MotionEvent.ACTION_UP:
                // Only presses shorter than 100 ms count as taps; slower releases only reset the
                // gesture.
                if ((SystemClock.uptimeMillis() - downTime) < 100) {
                    switch (gestureStatus) {
                        // A quick tap on the delete handle asks the listener to remove the
                        // element.
                        case GESTURE_STATUS_DELETE:
                            if (null != onViewOptionClickListener) {
                                onViewOptionClickListener.onDelete();
                            }
                            break;
                        case GESTURE_STATUS_DRAG:
                            // A tap that moved under 5 px on both axes becomes EDIT.
                            if (Math.abs(currRawX - initPositionX) < 5 && Math.abs(currRawY - initPositionY) < 5) {
                                gestureStatus = GESTURE_STATUS_EDIT;
                                isEditStatus = true;
                                invalidate();
                            }
                            break;
                    }
                }
                // The gesture is reset, so the next touch starts as a drag until the hit test says
                // otherwise.
                gestureStatus = GESTURE_STATUS_DRAG;
                break;
        }
        // Every event is consumed, so the view keeps getting the rest of the touch sequence.
        return true;
    }

    /**
     * 根据点击位置判断手势状态：左上删除，右下缩放旋转，其余拖动
     */
    private int judgeGestureStatus(float x, float y) {
        // The zoom handle is checked first. With a 40 px handle and a 240×140 view, its zone is x
        // in (200, 240) and y in (100, 140); the edges themselves are outside it.
        if (x > getWidth() - mDrawableWidth
                && x < getWidth()
                && y > getHeight() - mDrawableHeight
                && y < getHeight()) {
            return GESTURE_STATUS_ZOOM_ROTATE;
        }
        if (x > 0
                && x < mDrawableWidth
                && y > 0
                && y < mDrawableHeight) {
            return GESTURE_STATUS_DELETE;
        }
        return GESTURE_STATUS_DRAG;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing extra is drawn outside edit status or before the size is known.
        if (!isEditStatus || frameRecF == null) {
            return;
        }
        if (paint == null) {
            initPaint();
        }
        // The frame is drawn on the image's boundary, so the handles sit centred on two of its
        // corners.
        canvas.drawRect(frameRecF, paint);
//          左上：删除
        deleteDrawable.setBounds(0, 0, mDrawableWidth, mDrawableHeight);
        // The icons are drawn in the same corner squares that judgeGestureStatus tests.
        deleteDrawable.draw(canvas);
//          右下：缩放旋转
        zoomDrawable.setBounds(getWidth() - mDrawableWidth,
                getHeight() - mDrawableHeight,
                getWidth(),
                getHeight());
        zoomDrawable.draw(canvas);
    }

    /**
     * The paint draws a 2 px red stroke, dashed 10 px on and 6 px off.
     */
    private void initPaint() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2);
        paint.setColor(Color.RED);
        paint.setPathEffect(new DashPathEffect(new float[]{10, 6}, 0));
    }

    /**
     * View width: the scaled bitmap plus one handle width; the laid-out width until a bitmap is set.
     */
    private int getViewWidth() {
        // For example, a 200 px bitmap at scaleX 1.5 with a 40 px handle gives 300 + 40 = 340.
        if (bitmap == null) return getWidth();
        return Math.round(bitmap.getWidth() * getImgConfig().getScaleX()) + mDrawableWidth;
    }

    private int getViewHeight() {
        // The height is computed the same way as the width, from the bitmap height and scaleY.
        if (bitmap == null) return getHeight();
        return Math.round(bitmap.getHeight() * getImgConfig().getScaleY()) + mDrawableHeight;
    }

    /**
     * Sizes the view to the scaled bitmap and moves it so its centre is the centre point.
     */
    private void updateLayout() {
        // Without a bitmap the size is left alone, but the translation is still set.
        if (bitmap != null) {
            ViewGroup.LayoutParams params = getLayoutParams();
            if (params == null) {
                // With no layout params yet, new RelativeLayout params of the computed size are
                // set.
                setLayoutParams(new RelativeLayout.LayoutParams(getViewWidth(), getViewHeight()));
            } else if (params.width != getViewWidth() || params.height != getViewHeight()) {
                params.width = getViewWidth();
                params.height = getViewHeight();
                setLayoutParams(params);
            }
        }
        // The translation is the centre minus half the view size: a centre at (300, 200) with a
        // 340×180 view gives (130, 110).
        setTranslationX(centerPoint.x - getViewWidth() / 2f);
        setTranslationY(centerPoint.y - getViewHeight() / 2f);
    }

    /**
     * 设置图片中心点（父布局中的像素坐标）
     */
    public void setCenterPoint(PointF point) {
        // A centre x of 300 on a background 600 wide gives a rate of 0.5. A background size of 0
        // leaves the old rate in place.
        centerPoint.set(point.x, point.y);
        if (getImgConfig().getBgW() != 0) {
            getImgConfig().setCenterXRate(point.x / getImgConfig().getBgW());
        }
        if (getImgConfig().getBgH() != 0) {
            getImgConfig().setCenterYRate(point.y / getImgConfig().getBgH());
        }
        updateLayout();
    }

    /**
     * 设置缩放比例（显示尺寸 / 图片像素尺寸）
     */
    public void setScaleXY(float scaleX, float scaleY) {
        // No lower bound is checked here; the handle-size limit applies only during the zoom
        // gesture.
        getImgConfig().setScaleX(scaleX);
        getImgConfig().setScaleY(scaleY);
        updateLayout();
    }

    /**
     * 设置旋转角度
     */
    public void setImageDegree(float degree) {
        // setRotation turns the view about its pivot, which by default is the view's centre, so
        // the image turns around the centre point.
        getImgConfig().setDegree(degree);
        setRotation(degree);
    }

    @Override
    public void setIsEditStatus(boolean isEditStatus) {
        // Edit status also requests or clears focus.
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

    /**
     * Created lazily so callers never receive null.
     */
    public ImgConfig getImgConfig() {
        if (imgConfig == null) {
            imgConfig = new ImgConfig();
        }
        return imgConfig;
    }

    public void setImgConfig(ImgConfig imgConfig) {
        // This only stores the config. The view's size, place and rotation change only when
        // setCenterPoint, setScaleXY or setImageDegree is called.
        this.imgConfig = imgConfig == null ? new ImgConfig() : imgConfig;
    }

    public void setOnViewOptionClickListener(OnViewOptionClickListener onViewOptionClickListener) {
        this.onViewOptionClickListener = onViewOptionClickListener;
    }

    /**
     * onEditStart is called on every ACTION_DOWN, and onDelete on a quick tap on the delete
     * handle.
     */
    public interface OnViewOptionClickListener {
        void onDelete();

        void onEditStart();
    }
}

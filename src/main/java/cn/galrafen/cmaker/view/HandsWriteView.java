/*
 * Records finger-drawn strokes as one Path: onTouchEvent extends the path and widens a bounding
 * box of the touch points, onDraw paints the path, refresh clears both, and getBoundsRect reports
 * the box grown by half the pen width. All strokes drawn since the last refresh share the same
 * path and box.
 */
package cn.galrafen.cmaker.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 手写签名：透明背景上以Path记录笔迹，并记录笔迹的范围
 */
public class HandsWriteView extends View {

    //    最细笔宽（像素）
    private static final float MIN_PAINT_WIDTH = 4;
    private final Paint paint;
    private final Path path = new Path();
    private float lastX, lastY;
    //    笔迹范围，hasStroke为false时无笔迹
    private boolean hasStroke = false;
    private float minX, minY, maxX, maxY;

    public HandsWriteView(Context context) {
        this(context, null);
    }

    public HandsWriteView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setColor(Color.BLACK);
        paint.setStrokeWidth(MIN_PAINT_WIDTH);
    }

    /**
     * 设置笔宽
     *
     * @param hOrW 画板较短一边的长度，笔宽取其1/40，不小于MIN_PAINT_WIDTH
     */
    public void setPaintWidth(int hOrW) {
        // For example 400 gives 10 pixels, and 100 gives 2.5, raised to 4; the new width also
        // applies to strokes already drawn, since the whole path is repainted with this paint.
        paint.setStrokeWidth(Math.max(MIN_PAINT_WIDTH, hOrW / 40f));
        invalidate();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                path.moveTo(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                // Smoothed through the midpoints of successive touch points.
                path.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
                break;
            case MotionEvent.ACTION_UP:
                // A tap without moving leaves a dot.
                path.lineTo(x, y);
                break;
            default:
                // Other actions, such as cancel, change nothing but are still consumed.
                return true;
        }
        lastX = x;
        lastY = y;
        addBoundsPoint(x, y);
        invalidate();
        return true;
    }

    private void addBoundsPoint(float x, float y) {
        // The first point after construction or refresh resets the box to that point instead of
        // widening an old one.
        if (!hasStroke) {
            minX = maxX = x;
            minY = maxY = y;
            hasStroke = true;
            return;
        }
        minX = Math.min(minX, x);
        minY = Math.min(minY, y);
        maxX = Math.max(maxX, x);
        maxY = Math.max(maxY, y);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawPath(path, paint);
    }

    /**
     * 清除笔迹
     */
    public void refresh() {
        path.reset();
        hasStroke = false;
        invalidate();
    }

    /**
     * 笔迹范围：left, top, right, bottom，加上半个笔宽并限制在view之内；无笔迹时全为0
     */
    public float[] getBoundsRect() {
        if (!hasStroke) {
            return new float[]{0, 0, 0, 0};
        }
        // With pen width 10 and minX 3, the left edge is max(0, 3 - 5) = 0.
        float half = paint.getStrokeWidth() / 2;
        return new float[]{
                Math.max(0, minX - half),
                Math.max(0, minY - half),
                Math.min(getWidth(), maxX + half),
                Math.min(getHeight(), maxY + half)
        };
    }
}

/*
 * Draws a faint full ring with a 100-degree coloured arc over it; onSizeChanged fits the ring to
 * the view, and while the animator started by startAnim runs, each frame updates startAngle and
 * redraws, turning the arc once a second. Both strokes are 4dp wide.
 */
package cn.galrafen.cmaker.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * 圆环加载动画：浅色圆环上一段圆弧随ValueAnimator旋转
 */
public class MyLoadingView extends View {

    private final Paint ringPaint;
    private final Paint arcPaint;
    private final RectF ringRectF = new RectF();
    //    圆弧起始角度
    private float startAngle = 0;
    private ValueAnimator animator;

    public MyLoadingView(Context context) {
        this(context, null);
    }

    public MyLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float strokeWidth = 4 * getResources().getDisplayMetrics().density;
        ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(strokeWidth);
        ringPaint.setColor(Color.argb(64, 136, 136, 136));
        arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(strokeWidth);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        arcPaint.setColor(Color.rgb(76, 141, 246));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The ring is the largest circle that fits, inset by half the stroke so it is not cut.
        float half = ringPaint.getStrokeWidth() / 2;
        // For a 100 x 60 view with an 8-pixel stroke, radius is 30 - 4 = 26 and the ring box runs
        // from 24,4 to 76,56. Before the first size change the box is empty and nothing shows.
        float radius = Math.min(w, h) / 2f - half;
        ringRectF.set(w / 2f - radius, h / 2f - radius, w / 2f + radius, h / 2f + radius);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawArc(ringRectF, 0, 360, false, ringPaint);
        canvas.drawArc(ringRectF, startAngle, 100, false, arcPaint);
    }

    /**
     * 开始旋转
     */
    public void startAnim() {
        // Any running animator is cancelled first, so repeated calls never leave two animators
        // updating the angle.
        stopAnim();
        animator = ValueAnimator.ofFloat(0, 360);
        animator.setDuration(1000);
        animator.setInterpolator(new LinearInterpolator());
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(animation -> {
            startAngle = (float) animation.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    /**
     * 停止旋转
     */
    public void stopAnim() {
        if (animator != null) {
            // Cancelling leaves startAngle where it was, so the arc stays still at that angle
            // rather than resetting.
            animator.cancel();
            animator = null;
        }
    }
}

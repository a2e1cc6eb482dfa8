// Stand-in for com.priritia.colorpickerview (not served by any registry): a colour field, hue left to right and
// white -> pure hue -> black top to bottom; a touch picks the colour under the finger and tells the listener.
package com.priritia.colorpickerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class ColorPickerView extends View {

    private static final int[] HUES = {Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN, Color.BLUE, Color.MAGENTA, Color.RED};

    private final Paint huePaint = new Paint();
    private final Paint whitePaint = new Paint();
    private final Paint blackPaint = new Paint();
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnColorChangeListener onColorChangeListener;
    private float touchX = -1, touchY = -1;

    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        ringPaint.setColor(Color.WHITE);
    }

    public void setOnColorChangeListener(OnColorChangeListener onColorChangeListener) {
        this.onColorChangeListener = onColorChangeListener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Each half fades between one colour and its own transparent form (white over the top half, black over the bottom).
        huePaint.setShader(new LinearGradient(0, 0, w, 0, HUES, null, Shader.TileMode.CLAMP));
        whitePaint.setShader(new LinearGradient(0, 0, 0, h / 2f, Color.WHITE, 0x00FFFFFF, Shader.TileMode.CLAMP));
        blackPaint.setShader(new LinearGradient(0, h / 2f, 0, h, 0x00000000, Color.BLACK, Shader.TileMode.CLAMP));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth(), h = getHeight();
        canvas.drawRect(0, 0, w, h, huePaint);
        canvas.drawRect(0, 0, w, h / 2f, whitePaint);
        canvas.drawRect(0, h / 2f, w, h, blackPaint);
        if (touchX >= 0) {
            canvas.drawCircle(touchX, touchY, 8 * getResources().getDisplayMetrics().density, ringPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_MOVE && action != MotionEvent.ACTION_UP) {
            return true;
        }
        if (getWidth() == 0 || getHeight() == 0) return true;
        getParent().requestDisallowInterceptTouchEvent(action != MotionEvent.ACTION_UP);
        touchX = Math.max(0, Math.min(event.getX(), getWidth() - 1));
        touchY = Math.max(0, Math.min(event.getY(), getHeight() - 1));
        invalidate();
        if (onColorChangeListener != null) {
            onColorChangeListener.colorChanged(colorAt(touchX, touchY));
        }
        return true;
    }

    /** The colour drawn at (x, y): hue from x; the top half adds white, the bottom half adds black. */
    private int colorAt(float x, float y) {
        float hue = 360f * x / getWidth();
        float t = 2f * y / getHeight();
        float[] hsv = t <= 1 ? new float[]{hue, t, 1f} : new float[]{hue, 1f, 2f - t};
        return Color.HSVToColor(hsv);
    }
}

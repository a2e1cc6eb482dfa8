// Stand-in for razerdp BasePopupWindow 2.x (not served by any registry): a full-window PopupWindow whose dimmed
// backdrop holds the content at its gravity (or beside an anchor), with show/dismiss animations, back press and outside touch.
package razerdp.basepopup;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import java.lang.reflect.Field;
import java.util.List;

public abstract class BasePopupWindow {

    public enum GravityMode { RELATIVE_TO_ANCHOR }

    public static abstract class OnDismissListener {
        public abstract void onDismiss();
    }

    private final Context context;
    private final FrameLayout root;
    private final PopupWindow window;
    private final View content;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable finishDismiss = this::finishDismiss;
    private int gravity = Gravity.CENTER;
    private boolean allowDismissWhenTouchOutside = true;
    private boolean backPressEnable = true;
    private boolean dismissing;
    private boolean closing;
    private Runnable pendingShow;
    private View pendingOn;
    private OnDismissListener onDismissListener;

    public BasePopupWindow(Context context) {
        this.context = context;
        root = new FrameLayout(context) {
            @Override
            public boolean dispatchKeyEvent(KeyEvent event) {
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                    return event.getAction() != KeyEvent.ACTION_UP || onBackPressed();
                }
                return super.dispatchKeyEvent(event);
            }
        };
        root.setBackgroundColor(0x8f000000);
        root.setFocusableInTouchMode(true);
        root.setOnTouchListener((v, e) -> {
            if (e.getAction() == MotionEvent.ACTION_UP && allowDismissWhenTouchOutside && !isOnContent(e)) {
                dismiss();
            }
            return true;
        });
        window = new PopupWindow(root, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true) {
            @Override
            public void dismiss() {
                // The window closes itself only on the back key; everything else goes through BasePopupWindow.dismiss.
                if (closing) super.dismiss(); else onBackPressed();
            }
        };
        window.setAnimationStyle(0);
        content = onCreateContentView();
        ViewGroup.LayoutParams lp = content.getLayoutParams();
        root.addView(content, lp instanceof FrameLayout.LayoutParams ? (FrameLayout.LayoutParams) lp
                : new FrameLayout.LayoutParams(lp == null ? ViewGroup.LayoutParams.WRAP_CONTENT : lp.width,
                lp == null ? ViewGroup.LayoutParams.WRAP_CONTENT : lp.height));
    }

    public abstract View onCreateContentView();

    public View createPopupById(int layoutId) {
        return LayoutInflater.from(context).inflate(layoutId, root, false);
    }

    protected Animation onCreateShowAnimation() {
        return null;
    }

    protected Animation onCreateDismissAnimation() {
        return null;
    }

    public Context getContext() {
        return context;
    }

    public void setPopupGravity(int gravity) {
        this.gravity = gravity;
    }

    /**
     * The mode argument is ignored in this stub, so the content is always placed beside the anchor
     * on the gravity's sides. The library also has an ALIGN_TO_ANCHOR_SIDE mode, which lines the
     * content up with the anchor's edges instead.
     */
    public void setPopupGravity(GravityMode mode, int gravity) {
        this.gravity = gravity;
    }

    public int getPopupGravity() {
        return gravity;
    }

    public void setAllowDismissWhenTouchOutside(boolean allow) {
        allowDismissWhenTouchOutside = allow;
    }

    public void setBackPressEnable(boolean enable) {
        backPressEnable = enable;
    }

    public void setBackgroundColor(int color) {
        root.setBackgroundColor(color);
    }

    public void setOnDismissListener(OnDismissListener listener) {
        onDismissListener = listener;
    }

    public boolean isShowing() {
        return window.isShowing() || pendingShow != null;
    }

    public void showPopupWindow() {
        show(null);
    }

    public void showPopupWindow(View anchor) {
        show(anchor);
    }

    private void show(View anchor) {
        if (dismissing) {
            handler.removeCallbacks(finishDismiss);
            dismissing = false;
            content.clearAnimation();
        } else if (isShowing()) {
            return;
        }
        View decor = anchor != null ? anchor.getRootView() : windowDecor();
        if (decor == null) {
            throw new IllegalStateException("no window to show the popup on");
        }
        if (decor.getWindowToken() == null) {
            pendingShow = () -> {
                pendingShow = null;
                show(anchor);
            };
            pendingOn = decor;
            decor.post(pendingShow);
            return;
        }
        place(anchor, decor);
        if (!window.isShowing()) {
            window.showAtLocation(decor, Gravity.NO_GRAVITY, 0, 0);
            if (root.findFocus() == null) root.requestFocus();
        }
        Animation show = onCreateShowAnimation();
        if (show != null) {
            content.startAnimation(show);
        }
    }

    /** The content sits at the popup gravity in the window, or next to the anchor on the gravity's sides. */
    private void place(View anchor, View decor) {
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) content.getLayoutParams();
        if (anchor == null) {
            lp.gravity = gravity;
            lp.leftMargin = 0;
            lp.topMargin = 0;
        } else {
            int w = decor.getWidth() > 0 ? decor.getWidth() : context.getResources().getDisplayMetrics().widthPixels;
            int h = decor.getHeight() > 0 ? decor.getHeight() : context.getResources().getDisplayMetrics().heightPixels;
            content.measure(ViewGroup.getChildMeasureSpec(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.AT_MOST), 0, lp.width),
                    ViewGroup.getChildMeasureSpec(View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.AT_MOST), 0, lp.height));
            int cw = content.getMeasuredWidth(), ch = content.getMeasuredHeight();
            int[] a = new int[2], d = new int[2];
            anchor.getLocationInWindow(a);
            decor.getLocationInWindow(d);
            int ax = a[0] - d[0], ay = a[1] - d[1];
            int hg = Gravity.getAbsoluteGravity(gravity, anchor.getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
            int vg = gravity & Gravity.VERTICAL_GRAVITY_MASK;
            int x = hg == Gravity.LEFT ? ax - cw : hg == Gravity.RIGHT ? ax + anchor.getWidth() : ax + (anchor.getWidth() - cw) / 2;
            int y = vg == Gravity.TOP ? ay - ch : vg == Gravity.BOTTOM ? ay + anchor.getHeight() : ay + (anchor.getHeight() - ch) / 2;
            lp.gravity = Gravity.TOP | Gravity.LEFT;
            lp.leftMargin = Math.max(0, Math.min(x, w - cw));
            lp.topMargin = Math.max(0, Math.min(y, h - ch));
        }
        content.setLayoutParams(lp);
    }

    /** The decor view of the context's Activity, else the newest activity window (for a non-Activity context). */
    private View windowDecor() {
        for (Context c = context; c instanceof ContextWrapper; c = ((ContextWrapper) c).getBaseContext()) {
            if (c instanceof Activity) return ((Activity) c).getWindow().getDecorView();
        }
        try {
            Class<?> global = Class.forName("android.view.WindowManagerGlobal");
            Object instance = global.getMethod("getInstance").invoke(null);
            Field viewsField = global.getDeclaredField("mViews");
            Field paramsField = global.getDeclaredField("mParams");
            viewsField.setAccessible(true);
            paramsField.setAccessible(true);
            List<?> views = (List<?>) viewsField.get(instance);
            List<?> params = (List<?>) paramsField.get(instance);
            for (int i = views.size() - 1; i >= 0; i--) {
                if (((WindowManager.LayoutParams) params.get(i)).type == WindowManager.LayoutParams.TYPE_BASE_APPLICATION) {
                    return (View) views.get(i);
                }
            }
        } catch (ReflectiveOperationException e) {
            return null;
        }
        return null;
    }

    private boolean isOnContent(MotionEvent e) {
        return e.getX() >= content.getLeft() && e.getX() < content.getRight()
                && e.getY() >= content.getTop() && e.getY() < content.getBottom();
    }

    public void dismiss() {
        dismiss(true);
    }

    public void dismiss(boolean animateDismiss) {
        if (pendingShow != null) {
            pendingOn.removeCallbacks(pendingShow);
            pendingShow = null;
        }
        if (!window.isShowing() || dismissing) return;
        Animation anim = animateDismiss ? onCreateDismissAnimation() : null;
        if (anim == null) {
            finishDismiss();
            return;
        }
        // The window closes when the animation's time is up.
        dismissing = true;
        content.startAnimation(anim);
        handler.postDelayed(finishDismiss, anim.computeDurationHint());
    }

    private void finishDismiss() {
        dismissing = false;
        content.clearAnimation();
        closing = true;
        window.dismiss();
        closing = false;
        onDismiss();
    }

    public void onDismiss() {
        if (onDismissListener != null) {
            onDismissListener.onDismiss();
        }
    }

    public boolean onBackPressed() {
        if (backPressEnable) {
            dismiss();
            return true;
        }
        return false;
    }
}

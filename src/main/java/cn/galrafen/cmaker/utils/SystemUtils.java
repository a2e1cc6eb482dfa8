/*
 * Provides Android helpers that show, hide or toggle the soft keyboard, read the screen size,
 * check whether location providers are on, open this app's system details page, and convert dp to
 * pixels. Keyboard, location and settings methods are instance methods reached through a lazily
 * created singleton. Screen size and dp conversion are static. Services come from
 * Context.getSystemService, and each keyboard method does nothing when the InputMethodManager is
 * null.
 */
package cn.galrafen.cmaker.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class SystemUtils {
    /**
     * 单例
     */
    private static SystemUtils systemUtils;

    private SystemUtils() {

    }

    /**
     * Created on first use, with no locking.
     */
    public static SystemUtils getInstance() {
        if (systemUtils == null) {
            systemUtils = new SystemUtils();
        }
        return systemUtils;
    }





    // 打开软键盘

    public void showSoftInput(Activity activity, EditText mEditText) {
        InputMethodManager imm = (InputMethodManager) activity
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Flag 0 passes neither SHOW_IMPLICIT nor SHOW_FORCED.
            imm.showSoftInput(mEditText, 0);
        }

    }

    // 打开软键盘

    public void showSoftInput(Context activity, EditText mEditText) {
        // Does the same as the Activity overload for any Context that can supply the input method
        // service.
        InputMethodManager imm = (InputMethodManager) activity
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(mEditText, 0);
        }

    }

    // 隐藏软键盘

    public void hideSoftInput(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // The decor view's window token hides the keyboard for the whole window, whichever
            // view has focus.
            imm.hideSoftInputFromWindow(activity.getWindow().getDecorView()
                    .getWindowToken(), 0);
        }

    }


    // 隐藏软键盘

    public void hideSoftInput(Context activity, EditText mEditText) {
        InputMethodManager imm = (InputMethodManager) activity
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Focus is moved to the field before hiding, so the field keeps focus afterwards.
            mEditText.requestFocus();
            imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
        }

    }


    // 切换软键盘的显示状态

    public void hideOrShowSoftInput(Activity activity, EditText mEditText) {
        InputMethodManager imm = (InputMethodManager) activity
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Shows the keyboard if it is hidden and hides it if it is shown. HIDE_NOT_ALWAYS
            // leaves a keyboard that was shown with SHOW_FORCED in place.
            imm.toggleSoftInputFromWindow(mEditText.getWindowToken(), 0,
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }

    }

    // 获取屏幕大小

    public static int[] getWindowSize(Context context) {
        // Returns {width, height} in pixels from the resources' display metrics, for example
        // {1080, 1920}.
        int[] screen = new int[2];
        DisplayMetrics displayMetrics = context.getResources()
                .getDisplayMetrics();
        screen[0] = displayMetrics.widthPixels;
        screen[1] = displayMetrics.heightPixels;
        return screen;
    }




    public boolean isGpsOPen(Context ctx) {
        LocationManager alm = (LocationManager) ctx
                .getSystemService(Context.LOCATION_SERVICE);
        // Returns true when either the GPS or the network provider is enabled. The location
        // service result is used without a null check.
        boolean isGPs = alm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean isWifi = alm
                .isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        return isGPs || isWifi;
    }


    /**
     * 跳转到应用信息页面
     *
     * @param activity
     * @throws Exception
     */
    public void toSystemAppDetailPage(Activity activity) throws Exception {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The "package:" URI built from this app's package name points the settings screen at this
        // app.
        Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
        intent.setData(uri);
        activity.startActivity(intent);
    }




    /**
     * dp转px
     *
     * @param dpValue
     * @return
     */
    public static int dp2px(Context c,float dpValue) {
        // Multiplies by display density and truncates toward zero. For example, 10 dp at density
        // 2.75 is 27.5, returned as 27.
        return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, c.getResources().getDisplayMetrics());
    }

    /**
     * dp转px
     *
     * @param dpValue
     * @return
     */
    public static float dp2pxF(Context c,float dpValue) {
        // Performs the same conversion without truncation, so the example above returns 27.5.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, c.getResources().getDisplayMetrics());
    }

}

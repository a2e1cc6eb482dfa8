/*
 * Non-interactive popup that shows the page-changing layout; touching outside it does not close
 * it.
 */
package cn.galrafen.cmaker.view.dialog;

import android.content.Context;
import android.view.View;

import cn.galrafen.cmaker.R;

import razerdp.basepopup.BasePopupWindow;

public class LoadingStaticDialog extends BasePopupWindow {

    public LoadingStaticDialog(Context context) {
        super(context);
        setAllowDismissWhenTouchOutside(false);//触摸之外
    }

    @Override
    public View onCreateContentView() {
        // No views are looked up or wired; the layout is shown as it is.
        return createPopupById(R.layout.dialog_page_changing);
    }

    @Override
    public void showPopupWindow() {
        super.showPopupWindow();
    }

}

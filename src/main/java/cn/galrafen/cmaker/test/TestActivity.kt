/*
 * Test screen whose layout comes from getLayoutId and whose root layout is bound in initView.
 */
package cn.galrafen.cmaker.test

import android.view.View
import android.widget.RelativeLayout
import cn.galrafen.cmaker.R
import cn.galrafen.cmaker.view.AdjustTextView
import cn.galrafen.cmaker.view.dialog.ViewAddOptionDialog
import cn.galrafen.imagepicklibrary.BaseActivity

class TestActivity : BaseActivity() {

    private var rlRoot: RelativeLayout? = null

    override fun initView() {
        rlRoot = findViewById(R.id.rl_root)
        // The AdjustTextView is created with this context and the flag false, but no reference to
        // it is kept.
        AdjustTextView(this, false)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_test
    }

    /**
     * Opens a ViewAddOptionDialog anchored to the view passed in.
     */
    fun showPop(view: View) {
        val viewAddOptionDialog = ViewAddOptionDialog(this)
        viewAddOptionDialog.showPopupWindow(view)
    }
}

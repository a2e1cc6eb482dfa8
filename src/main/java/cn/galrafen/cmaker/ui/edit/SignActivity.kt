/*
 * Lets the user draw a signature on a HandsWriteView and return it. Confirming crops the drawn
 * area to a bitmap, saves it as a PNG and returns its path with result code 303. The seal button
 * opens SealSignSelectActivity and passes its 304 result back unchanged. signView is assigned only
 * in initView, and initData and the click handlers read it, so initView has to run first or the
 * lateinit access throws.
 */
package cn.galrafen.cmaker.ui.edit

import android.content.Intent
import android.graphics.Rect
import android.widget.Button
import android.widget.RelativeLayout
import cn.galrafen.cmaker.AppActivity
import cn.galrafen.cmaker.R
import cn.galrafen.cmaker.ui.sign.SealSignSelectActivity
import cn.galrafen.cmaker.utils.BitmapUtils
import cn.galrafen.cmaker.utils.FileUtils
import cn.galrafen.cmaker.view.CommonTitleView
import cn.galrafen.cmaker.view.HandsWriteView
import java.util.Date

class SignActivity : AppActivity() {

    /**
     * Assigned in initView; the refresh, confirm and bounds logic all go through this one view.
     */
    lateinit var signView: HandsWriteView //手写签名

    override fun getLayoutId(): Int {
        return R.layout.activity_sign
    }

    override fun initView() {
        signView = findViewById(R.id.hwv_sigh)

    }

    override fun initData() {
        super.initData()
        // The stroke width comes from the "hOrW" extra and falls back to 0 when the caller does
        // not supply it.
        signView.setPaintWidth(intent.getIntExtra("hOrW", 0))
    }

    override fun initListener() {
        super.initListener()
        findViewById<CommonTitleView>(R.id.ctv_title).run {
            setOnCommonTitleBackClickListener {
                onFinish()
            }
        }

        findViewById<RelativeLayout>(R.id.rl_refresh).setOnClickListener {
            signView.refresh()
        }

        findViewById<Button>(R.id.sub_back).setOnClickListener { onFinish() } //取消

        findViewById<RelativeLayout>(R.id.rl_sure).setOnClickListener {
            // Rect takes left, top, right, bottom, so boundsRect entries 0 to 3 are used in that
            // order; toInt truncates, for example 12.9 becomes 12.
            val signBitmap = BitmapUtils.getInstance().decodeViewAsBitmap(
                signView, Rect(
                    signView.boundsRect[0].toInt(), signView.boundsRect[1].toInt(),
                    signView.boundsRect[2].toInt(), signView.boundsRect[3].toInt()
                )
            )
            // When no bitmap comes back, no result is set, but the screen still finishes below.
            if (signBitmap != null) {
                // The name carries the current time in milliseconds, so each save gets its own
                // file unless two saves fall in the same millisecond.
                val file = FileUtils.getInstance()
                    .bitmapToFile(this, signBitmap, "sign_" + Date().time + ".png", 1)
                val intent = Intent()
                intent.putExtra("sign_path", file.absolutePath)
                setResult(303, intent)
            }

            onFinish()
        }

        findViewById<RelativeLayout>(R.id.rl_seal_design).setOnClickListener {
            // Request code 200 is the one onActivityResult checks for.
            startActivityForResult(Intent(this, SealSignSelectActivity::class.java), 200)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only result 304 from request 200 is forwarded; any other result leaves this screen open.
        if (requestCode == 200 && resultCode == 304) {
            setResult(304, data)
            onFinish()
        }
    }

}

/*
 * Shows one help entry: the question title and its answer, which arrives as an intent extra and is
 * rendered as Markdown into a text view by RichText. The rendering is bound to this activity so
 * that onDestroy can clear it.
 */
package cn.galrafen.cmaker.ui.about.help

import android.widget.TextView
import cn.galrafen.cmaker.AppActivity
import cn.galrafen.cmaker.R
import cn.galrafen.cmaker.view.CommonTitleView
import com.zzhoujay.richtext.RichText
import com.zzhoujay.richtext.RichType

class AnswerActivity : AppActivity() {
    private lateinit var tvAnswer: TextView
    override fun getLayoutId(): Int = R.layout.activity_answer

    override fun initView() {
        RichText.initCacheDir(this)
        findViewById<TextView>(R.id.tv_question).text = intent.getStringExtra("title")
        tvAnswer = findViewById(R.id.tv_answer)
        // The content extra must be present, because the non-null assertion throws if it is
        // missing. A missing title only leaves the question text empty.
        RichText.from(intent.getStringExtra("content")!!)
                .type(RichType.markdown)
                .bind(this)
                .into(tvAnswer)
    }

    override fun initListener() {
        super.initListener()
        findViewById<CommonTitleView>(R.id.ctv_title).setOnCommonTitleBackClickListener { onFinish() }
    }

    override fun initData() {
        super.initData()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases what RichText tied to this activity through bind(this).
        RichText.clear(this)
    }
}

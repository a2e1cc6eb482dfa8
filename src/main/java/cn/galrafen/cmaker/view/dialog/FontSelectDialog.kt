/*
 * Shows a bottom popup listing six bundled fonts plus the system default, and reports the chosen
 * font's asset path to a listener. fontPathArray and fontPathName are parallel lists that become
 * FontBean rows. A tap stores that row's path in currFontSelected, re-marks the rows through
 * changeSelected and reports the path at once, so the caller can preview it. Cancel reports
 * lastFontSelected, the value given to setLastFont, and confirm reports currFontSelected; both
 * then dismiss the popup.
 */
package cn.galrafen.cmaker.view.dialog

import android.content.Context
import android.graphics.Typeface
import android.view.Gravity
import android.view.View
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.galrafen.cmaker.R
import cn.galrafen.cmaker.utils.StringUtils
import cn.galrafen.cmaker.view.EasyItemDecoration
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import razerdp.basepopup.BasePopupWindow

class FontSelectDialog(context: Context) : BasePopupWindow(context) {
    private var tvRemind: TextView? = null

    private lateinit var fontPathArray: MutableList<String>
    private lateinit var fontPathName: MutableList<String>
    /**
     * "-1" is the path of the system-default row. lastFontSelected is what cancel reports and
     * currFontSelected is what confirm reports. If no row is tapped, confirm reports "-1" even
     * after setLastFont.
     */
    private var lastFontSelected = "-1"
    private var currFontSelected = "-1"
    private var onFontChooseClickListener: OnFontChooseClickListener? = null

    init {
        popupGravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
    }

    override fun onCreateContentView(): View {
        // Index i in both lists describes one row, so a new font must go into both lists at the
        // same position. The "-1" entry at index 0 is drawn with Typeface.DEFAULT by the adapter.
        fontPathArray = arrayListOf("-1", "fonts/scbold.otf",
                "fonts/jianli.ttf",
                "fonts/ruizizhenyan.ttf",
                "fonts/qiantuxiaotu.ttf",
                "fonts/dancingscriptregular.ttf",
                "fonts/dancingscriptbold.ttf")
        fontPathName = arrayListOf("系统默认", "思源宋体", "简体隶书", "锐字真言体", "千图小兔体",
                "English Font 1", "English Font 2")
        this.fontBeanList = ArrayList()
        val contentView = createPopupById(R.layout.dialog_font_select)
        tvRemind = contentView.findViewById(R.id.tv_remind)
        val rvList = contentView.findViewById<RecyclerView>(R.id.rv_list)
        rvList.layoutManager = LinearLayoutManager(context)
        rvList.addItemDecoration(EasyItemDecoration.Builder().build())
        // Both lists must have the same length, because the loop runs to the path list's size and
        // indexes the name list with it.
        val length = fontPathArray.size
        for (i in 0 until length) {
            val fontName = fontPathName[i]
            val fontPath = fontPathArray[i]
            fontBeanList.add(FontBean(fontName, fontPath, false))
        }
        fontAdapter = FontChooseAdapter(R.layout.item_font_choose, fontBeanList)
        // Position indexes fontPathArray directly, which holds because the rows were built in that
        // order. For example, tapping position 2 sets currFontSelected to "fonts/jianli.ttf",
        // marks only that row and reports it before any confirm.
        fontAdapter.setOnItemClickListener { adapter: BaseQuickAdapter<*, *>, view: View, position: Int ->
            currFontSelected = fontPathArray[position]
            changeSelected(currFontSelected)
            onFontChooseClickListener?.onFontChoose(currFontSelected)
        }
        rvList.adapter = fontAdapter
        fontAdapter.notifyDataSetChanged()
        // Cancel undoes any preview by reporting the font the dialog was opened with.
        contentView.findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            onFontChooseClickListener?.onFontChoose(lastFontSelected)
            dismiss()
        }
        contentView.findViewById<TextView>(R.id.tv_sure).setOnClickListener {
            onFontChooseClickListener?.onFontChoose(currFontSelected)
            dismiss()
        }
        return contentView
    }

    /**
     * Does nothing while tvRemind is still null, that is, before the content view has been built.
     */
    fun setTitle(title: String): FontSelectDialog {
        tvRemind?.text = title
        return this
    }


    override fun onCreateShowAnimation(): Animation? {
        // Y moves from one parent height below to the resting place over 400 ms, so the panel
        // slides up from the bottom; the dismiss animation runs the reverse.
        val show = TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 1f, Animation.RELATIVE_TO_PARENT, 0f)
        show.duration = 400
        return show
    }

    override fun onCreateDismissAnimation(): Animation? {
        val disShow = TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 1f)
        disShow.duration = 400
        return disShow
    }

    /**
     * Reads fontBeanList and fontAdapter, so it may only be called after onCreateContentView has
     * set them. It marks the matching row but leaves currFontSelected unchanged.
     */
    fun setLastFont(font: String): FontSelectDialog {
        lastFontSelected = font
        changeSelected(font)
        return this
    }

    /**
     * Each row compares its path with fontPath, so with the distinct paths above at most one row
     * is marked. An unknown path leaves every row unmarked, and the whole list is redrawn either
     * way.
     */
    private fun changeSelected(fontPath: String?) {
        for (i in fontBeanList.indices) {
            fontBeanList[i].select = StringUtils.equal(fontBeanList[i].fontPath, fontPath)
        }
        fontAdapter.notifyDataSetChanged()
    }

    fun setOnFontChooseClickListener(onFontChooseClickListener: OnFontChooseClickListener): FontSelectDialog {
        this.onFontChooseClickListener = onFontChooseClickListener
        return this
    }

    data class FontBean(val fontName: String, val fontPath: String, var select: Boolean)
    class FontChooseAdapter(layoutResId: Int, data: MutableList<FontBean>?) : BaseQuickAdapter<FontBean, BaseViewHolder>(layoutResId, data) {
        /**
         * Each bind loads the typeface from assets by path, so every name is shown in its own
         * font. The view's selected state mirrors FontBean.select.
         */
        override fun convert(holder: BaseViewHolder, item: FontBean) {
            val tvFont = holder.getView<TextView>(R.id.rb_font)
            tvFont.text = item.fontName
            if (StringUtils.equal("-1", item.fontPath))
                tvFont.paint.typeface = Typeface.DEFAULT
            else {
                tvFont.paint.typeface = Typeface.createFromAsset(context.assets, item.fontPath)
            }
            tvFont.isSelected = item.select
        }

    }

    private lateinit var fontBeanList: MutableList<FontBean>
    private lateinit var fontAdapter: FontChooseAdapter

    fun interface OnFontChooseClickListener {
        fun onFontChoose(fontPath: String)
    }
}

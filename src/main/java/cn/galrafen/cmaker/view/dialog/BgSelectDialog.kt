/*
 * A bottom popup that offers a fixed grid of eight backgrounds, four per row. onCreateContentView
 * builds the item list, adapter and buttons. changeSelected keeps exactly the item that matches an
 * id marked. Tapping an item reports it to the callback at once. Cancel reports the id given to
 * setLastBg and Sure reports the last tapped id, and both dismiss. setLastBg uses fields that only
 * onCreateContentView fills, so it needs the content view to have been created first.
 */
package cn.galrafen.cmaker.view.dialog

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.galrafen.cmaker.R
import cn.galrafen.cmaker.view.EasyItemDecoration

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

import razerdp.basepopup.BasePopupWindow

class BgSelectDialog(context: Context) : BasePopupWindow(context) {

    init {
        // Puts the popup at the bottom, centred horizontally.
        popupGravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
    }

    override fun onCreateContentView(): View {
        bgIdArray = arrayListOf(
            R.drawable.bg_119, R.drawable.bg_44,
            R.drawable.bg_185, R.drawable.bg_143,
            R.drawable.bg_174, R.drawable.bg_100,
            R.drawable.bg_83, R.drawable.bg_72
        )

        bgBeanList = mutableListOf()

        val v = createPopupById(R.layout.dialog_bg_select)
        tvRemind = v.findViewById(R.id.tv_remind)
        val rvList = v.findViewById<RecyclerView>(R.id.rv_list)
        rvList.layoutManager = GridLayoutManager(context, 4)
        rvList.addItemDecoration(
            EasyItemDecoration.Builder()
                .build()
        )

        // Builds one BgBean per id in the same order, so an adapter position is also an index into
        // bgIdArray.
        for (i in bgIdArray.indices) {
            bgBeanList.add(BgBean(bgIdArray[i], false))
        }
        bgAdapter = BgChooseAdapter(R.layout.item_bg_choose, bgBeanList)
        // Each tap reports the id right away, before Sure or Cancel are pressed.
        bgAdapter.setOnItemClickListener { _, _, position ->
            currBgSelected = bgIdArray[position]
            changeSelected(currBgSelected)
            onBgChoose(currBgSelected)
        }
        rvList.adapter = bgAdapter
        bgAdapter.notifyDataSetChanged()

        v.findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            // Hands back the earlier id, so a previewed choice can be undone.
            onBgChoose(lastBgSelected)
            dismiss()
        }
        v.findViewById<TextView>(R.id.tv_sure).setOnClickListener {
            onBgChoose(currBgSelected)
            dismiss()
        }
        return v
    }

    /**
     * Null until the content view is created; setTitle does nothing before that.
     */
    private var tvRemind: TextView? = null
    private var lastBgSelected = R.drawable.bg_174
    /**
     * Changed only by an item tap. It keeps its default until then.
     */
    private var currBgSelected = R.drawable.bg_174
    private lateinit var bgBeanList: MutableList<BgBean>
    private lateinit var bgIdArray: MutableList<Int>
    private lateinit var bgAdapter: BgChooseAdapter

    fun setTitle(title: String): BgSelectDialog {
        tvRemind?.text = title
        return this
    }

    /**
     * Slides in from one parent height below its place over 400 ms; the dismiss animation reverses
     * this.
     */
    override fun onCreateShowAnimation(): Animation {
        return TranslateAnimation(
            Animation.RELATIVE_TO_PARENT, 0.0f,
            Animation.RELATIVE_TO_PARENT, 0.0f,
            Animation.RELATIVE_TO_PARENT, 1.0f,
            Animation.RELATIVE_TO_PARENT, 0.0f
        ).apply { duration = 400 }
    }

    override fun onCreateDismissAnimation(): Animation {
        return TranslateAnimation(
            Animation.RELATIVE_TO_PARENT, 0.0f,
            Animation.RELATIVE_TO_PARENT, 0.0f,
            Animation.RELATIVE_TO_PARENT, 0.0f,
            Animation.RELATIVE_TO_PARENT, 1.0f
        ).apply { duration = 400 }
    }

    /**
     * Stores the id for Cancel and marks it as selected. It throws if called before
     * onCreateContentView has set the lateinit fields.
     */
    fun setLastBg(bgResId: Int): BgSelectDialog {
        lastBgSelected = bgResId
        changeSelected(bgResId)
        return this
    }

    /**
     * Marks only the bean whose id is equal to bgResId. An id not in the list leaves every item
     * unselected.
     */
    private fun changeSelected(bgResId: Int) {
        for (i in bgBeanList.indices) {
            bgBeanList[i].apply {
                select = bgBeanList[i].bgResId == bgResId
            }
        }
        bgAdapter.notifyDataSetChanged()
    }

    data class BgBean(val bgResId: Int, var select: Boolean)

    class BgChooseAdapter(layoutResId: Int, bgBeans: MutableList<BgBean>?) :
        BaseQuickAdapter<BgBean, BaseViewHolder>(layoutResId, bgBeans) {
        override fun convert(holder: BaseViewHolder, item: BgBean) {
            val ivBg = holder.getView<ImageView>(R.id.rb_bg)
            Glide.with(context)
                .load(item.bgResId)
                .into(ivBg)
            // Drives the image's selected state, which a state-list drawable can style.
            ivBg.isSelected = item.select
        }
    }

    /**
     * called with the chosen background resource id
     */
    private var onBgChoose: (Int) -> Unit = {}

    /**
     * Returns the dialog so that calls can be chained. The default callback does nothing.
     */
    fun setOnBgChooseClickListener(onBgChoose: (Int) -> Unit): BgSelectDialog {
        this.onBgChoose = onBgChoose
        return this
    }

}

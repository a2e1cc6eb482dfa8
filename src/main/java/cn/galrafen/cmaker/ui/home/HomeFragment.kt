/*
 * Shows the home screen's certificate templates in a two-column staggered list. initRvList zips
 * three parallel lists by index into CBean cards. Tapping a card opens EditActivity with that
 * card's blank background id and its position. The last card is the exception: it only shows a
 * notice dialog.
 */
package cn.galrafen.cmaker.ui.home

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import cn.galrafen.cmaker.R
import cn.galrafen.cmaker.ui.edit.EditActivity
import cn.galrafen.cmaker.view.StaggeredDividerItemDecoration
import cn.galrafen.cmaker.view.dialog.RemindDialog
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class HomeFragment : Fragment() {

    private lateinit var homeViewModel: HomeViewModel

    /**
     * Sets both the layout manager's column count and the size of the positions array in the
     * scroll listener. That listener reads positions[1], so this must stay at least 2.
     */
    private var spanCount = 2
    private lateinit var rvList: RecyclerView

    private val list = mutableListOf<CBean>()

    /**
     * titleList, bgList and bgBlankList are parallel, and index i of each describes the same card.
     * If bgList or bgBlankList is shorter than titleList, initRvList throws
     * IndexOutOfBoundsException.
     */
    private val titleList = arrayListOf(
        "三好学生",
        "优秀员工",
        "最佳老公",
        "最美妈妈",
        "吃货认证",
        "中国好室友",
        "良好市名认证",
        "更多"

    )

    private val bgList = arrayListOf(
        R.drawable.opts_sanhaoxuesheng,
        R.drawable.opts_youxiuyuangong,
        R.drawable.opts_zuijialaogong,
        R.drawable.opts_zuimeimama,
        R.drawable.opts_chihuorenzheng,
        R.drawable.opts_haoshiyou,
        R.drawable.opts_lianghaoshimin,
        R.drawable.type_more
    )

    private val bgBlankList = arrayListOf(
        R.drawable.bg_143,
        R.drawable.bg_174,
        R.drawable.bg_143,
        R.drawable.bg_185,
        R.drawable.bg_119,
        R.drawable.bg_185,
        R.drawable.bg_44,
        R.drawable.bg_83
    )

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        homeViewModel = ViewModelProviders.of(this).get(HomeViewModel::class.java)
        val root = inflater.inflate(R.layout.fragment_home, container, false)

        rvList = root.findViewById(R.id.rv_list)

        //1、设置layoutManager
        val layoutManager = StaggeredGridLayoutManager(spanCount, StaggeredGridLayoutManager.VERTICAL)
        rvList.layoutManager = layoutManager
        //2、消除item 刷新时的闪动
        rvList.itemAnimator = null
        //3、添加分割线
        rvList.addItemDecoration(StaggeredDividerItemDecoration(this.activity, 5))
        //4、消除item第一项行间距
        rvList.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                // One slot per column; each is filled with the first fully visible item position
                // in that column.
                val positions = IntArray(spanCount)
                layoutManager.findFirstCompletelyVisibleItemPositions(positions) // 找到第一个完全显示的item
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // The check runs only once scrolling has stopped. invalidateSpanAssignments
                    // makes the layout manager lay the items out again, so the gap above item 0 is
                    // recomputed when the top is reached.
                    if (positions[0] == 1 || positions[1] == 1) { // 第一个完全显示的item位置为1时，就使间距正常
                        layoutManager.invalidateSpanAssignments() // 重新计算spanCount值和item分布
                    }
                }
            }
        })
        initRvList()

        return root
    }

    private fun initRvList() {
        // The click handler below reads this local list, not the field with the same name.
        val list = mutableListOf<CBean>()
        // Only the index is used. Each title takes the drawable at the same index in bgList and
        // bgBlankList, for example index 1 gives opts_youxiuyuangong and bg_174.
        titleList.mapIndexed { index, s ->
            val resBgId = bgList[index]
            val bgBlankId = bgBlankList[index]
            list.add(CBean(s, resBgId, bgBlankId))
        }

        val adapter = CAdapter(R.layout.item_main_cmaker, list)
        rvList.adapter = adapter

        adapter.setOnItemClickListener { _, _, position ->
            if (position == bgList.size - 1) {
                RemindDialog(requireContext()).setMessage("", "更多证书样式持续更新中……").showPopupWindow()
                return@setOnItemClickListener
            }
            val intentForId = Intent(this.activity, EditActivity::class.java)
            // The editor gets the blank background, not the preview image; for example, position 2
            // sends R.drawable.bg_143.
            intentForId.putExtra("bg_type", list[position].resBgBlankId)
            intentForId.putExtra("is_init_mould", true)
            intentForId.putExtra("position", position)
            startActivity(intentForId)
        }
    }

    class CAdapter(layoutId: Int, list: MutableList<CBean>) :
        BaseQuickAdapter<CBean, BaseViewHolder>(layoutId, list) {
        /**
         * A card shows only the preview image and title; resBgBlankId is read only when the card
         * is clicked.
         */
        override fun convert(holder: BaseViewHolder, item: CBean) {
            holder.setImageResource(R.id.iv_bg_type, item.resBgId)
            holder.setText(R.id.tv_title, item.title)
        }
    }

    /**
     * One card: its title, its preview drawable and the blank background the editor opens with.
     */
    data class CBean(var title: String, var resBgId: Int, var resBgBlankId: Int)
}

/*
 * Lists help questions fetched from the app's API and opens each answer in AnswerActivity.
 * initData runs the request on a new thread and handles the result on the main thread, refilling
 * dataList, which the adapter shares, so item positions index straight into it. Pull-to-refresh
 * reruns initData, and both the success and the error path stop the refresh spinner and the
 * loading indicator. The feedback button and the title's submit action both open FeedbackActivity,
 * and onDestroy disposes any pending request.
 */
package cn.galrafen.cmaker.ui.about.help

import android.content.Intent
import android.widget.Button
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import cn.galrafen.cmaker.AppActivity
import cn.galrafen.cmaker.R
import cn.galrafen.cmaker.adapter.QuestionAdapter
import cn.galrafen.cmaker.data.bmob.HelpBean
import cn.galrafen.cmaker.data.net.ApiFactory
import cn.galrafen.cmaker.ui.about.FeedbackActivity
import cn.galrafen.cmaker.view.CommonTitleView
import cn.galrafen.cmaker.view.EasyItemDecoration
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class QuestionsActivity : AppActivity() {

    private lateinit var ctvTitle: CommonTitleView
    private lateinit var btnFeedback: Button
    private lateinit var srfRefresh: SwipeRefreshLayout
    private lateinit var rvList: RecyclerView
    /**
     * The same list instance is handed to the adapter, so it is changed in place and never
     * reassigned.
     */
    private val dataList: MutableList<HelpBean.HelpInfo> = mutableListOf()
    private lateinit var adapter: QuestionAdapter

    override fun getLayoutId(): Int = R.layout.activity_questions

    override fun initView() {
        ctvTitle = findViewById(R.id.ctv_title)
        btnFeedback = findViewById(R.id.btn_feedback)
        srfRefresh = findViewById(R.id.srf_refresh)
        rvList = findViewById(R.id.rv_list)
        rvList.layoutManager = LinearLayoutManager(this)
        adapter = QuestionAdapter(R.layout.item_questions, dataList)
        rvList.adapter = adapter
        rvList.addItemDecoration(EasyItemDecoration.Builder()
                .setColor(ContextCompat.getColor(this, R.color.divider_normal_color))
                .setDividerHeight(2)
                .setContainFirst(false)
                .setContainLast(false)
                .build()
        )

        btnFeedback.setOnClickListener { startActivity(Intent(this, FeedbackActivity::class.java)) }
    }

    override fun initListener() {
        super.initListener()

        ctvTitle.setOnCommonTitleBackClickListener { onFinish() }
        ctvTitle.setOnCommonTitleTxSubmitClickListener {
            startActivity(Intent(this, FeedbackActivity::class.java))
        }
        srfRefresh.setOnRefreshListener { initData() }
        // i is the adapter position, valid as an index because the adapter reads this same list.
        adapter.setOnItemClickListener { _, _, i ->
            val intent = Intent(this, AnswerActivity::class.java)
            intent.putExtra("title", dataList[i].helpTitle)
            intent.putExtra("content", dataList[i].helpContent)
            startActivity(intent)
        }
    }

    override fun initData() {
        super.initData()
        onShowLoading()
        // The disposable is kept in subscribe so onDestroy can cancel a response still in flight.
        subscribe = ApiFactory.getCMakerApi().findHelpList()
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        { it: HelpBean ->
                            dataList.clear()
                            // Only entries whose show flag equals 1 are kept; for example, data
                            // with show values 1, 0, 1 yields two rows.
                            dataList.addAll(it.data.filter { it.show == 1 })
                            adapter.notifyDataSetChanged()
                            // The empty layout is set only when no shown entries remain after
                            // filtering.
                            if (dataList.isEmpty()) {
                                adapter.setEmptyView(R.layout.view_empty)
                            }
                            srfRefresh.isRefreshing = false
                            onDismissLoading()
                        }, {
                    srfRefresh.isRefreshing = false
                    onDismissLoading()
                    // On error the list keeps its previous contents and the throwable's message is
                    // shown.
                    onShowRemind("提交失败：${it.message}")
                }
                )
    }

    override fun onDestroy() {
        super.onDestroy()
        subscribe?.dispose()
    }
}

/*
 * Shows a two-column grid of seal images for the user to pick from. Tapping a seal returns its
 * drawable id as the string extra "sign_res_id" with result code 304 and closes the screen.
 * Tapping the final "more" tile instead opens an external web page and keeps this screen open. The
 * adapter turns that last tile into the sentinel -1 for the callback to branch on.
 */
package cn.galrafen.cmaker.ui.sign

import android.content.Intent
import android.net.Uri
import android.widget.ImageView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.galrafen.cmaker.AppActivity
import cn.galrafen.cmaker.R
import cn.galrafen.cmaker.view.CommonTitleView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class SealSignSelectActivity : AppActivity() {

    /**
     * Order matters because the adapter treats the final entry as the "more" tile, so only the
     * entries before it can be returned.
     */
    private val imgList = mutableListOf(R.drawable.seal_zuijiananyou, R.drawable.seal_zuijianvyou, R.drawable.seal_zuishuailaogong, R.drawable.seal_zuimeilaopo, R.drawable.seal_lianghaoshimin, R.drawable.seal_haoshiyou, R.drawable.seal_haoguimi, R.drawable.seal_youxiuyuangong, R.drawable.seal_zuimeimama, R.drawable.icon_more_seal)
    private lateinit var rvList: RecyclerView

    override fun getLayoutId(): Int {
        return R.layout.activity_seal_sign_select
    }

    override fun initView() {
        rvList = findViewById(R.id.rv_list)
        rvList.layoutManager = GridLayoutManager(this, 2)
        rvList.adapter = SealAdapter(R.layout.item_seal_select, imgList) {
            // A value of -1 means the "more" tile was tapped, so no result is set and the activity
            // stays open.
            if (it == -1) {
                val intent = Intent()
                intent.action = Intent.ACTION_VIEW
                intent.data = Uri.parse("http://www.seal-app.example/official/index.html")
                startActivity(intent)
            } else {
                val intent = Intent()
                // The id is sent as text through the string template, so a caller has to parse it
                // back to an Int.
                intent.putExtra("sign_res_id", "$it")
                setResult(304, intent)
                onFinish()
            }
        }
    }

    override fun initListener() {
        super.initListener()

        // The back button finishes through the same onFinish, but without calling setResult first.
        findViewById<CommonTitleView>(R.id.ctv_title).setOnCommonTitleBackClickListener { onFinish() }
    }

    /**
     * Binds each drawable id into an image view and passes clicks to the activity's callback.
     */
    class SealAdapter(layoutId: Int, list: MutableList<Int>, private val onItemClick: (Int) -> Unit) : BaseQuickAdapter<Int, BaseViewHolder>(layoutId, list) {
        override fun convert(holder: BaseViewHolder, item: Int) {
            holder.setImageResource(R.id.iv_seal, item)
            // The listener is set on every bind, so a recycled view always reports the item it
            // currently shows.
            holder.getView<ImageView>(R.id.iv_seal).setOnClickListener {
                // The last entry is the "more" item and reports -1 instead of a resource id
                onItemClick.invoke(if (data.indexOf(item) == data.size - 1) -1 else item)
            }
        }
    }

}

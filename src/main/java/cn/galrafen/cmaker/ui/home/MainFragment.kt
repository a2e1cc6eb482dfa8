/*
 * Home screen fragment whose buttons either switch the host activity's bottom navigation to its
 * second tab or launch the editor, the works list or a bundled help page. It also fills a banner
 * with three drawable ids. The banner auto-scrolls only between onResume and onPause, and the
 * null-safe calls cover the time before initView has found it.
 */
package cn.galrafen.cmaker.ui.home

import android.content.Intent
import android.widget.ImageView
import android.widget.RelativeLayout
import cn.galrafen.cmaker.BaseFragment
import cn.galrafen.cmaker.MainActivity
import cn.galrafen.cmaker.R
import cn.galrafen.cmaker.ui.about.H5Activity
import cn.galrafen.cmaker.ui.about.myopts.MyOpusActivity
import cn.galrafen.cmaker.ui.edit.EditActivity
import cn.galrafen.cmaker.view.BannerViewHolder
import com.zhouwei.mzbanner.MZBannerView
import android.view.View

class MainFragment : BaseFragment() {

    private var banner: MZBannerView<Int>? = null
    private val bannerList = ArrayList<Int>()

    override fun getLayoutId(): Int {
        return R.layout.fragment_main
    }

    override fun initView(view: View) {
        super.initView(view)

        // Selects the second navigation menu item instead of starting an activity, and the cast
        // assumes the host is MainActivity.
        view.findViewById<RelativeLayout>(R.id.btn_template).setOnClickListener {
            (activity as MainActivity).navView.selectedItemId =
                (activity as MainActivity).navView.menu.getItem(1).itemId
        }

        // The add icon and the custom button both open EditActivity with no extras, so they behave
        // the same.
        view.findViewById<ImageView>(R.id.iv_add).setOnClickListener {
            startActivity(Intent(activity, EditActivity::class.java))
        }

        view.findViewById<RelativeLayout>(R.id.btn_custom).setOnClickListener {
            startActivity(Intent(activity, EditActivity::class.java))
        }

        view.findViewById<RelativeLayout>(R.id.btn_my_opus).setOnClickListener {
            startActivity(Intent(activity, MyOpusActivity::class.java))
        }

        view.findViewById<RelativeLayout>(R.id.btn_help).setOnClickListener {
            // The local asset page path and the title are passed as string extras under the keys
            // "url" and "title".
            val intent = Intent(context, H5Activity::class.java)
            intent.putExtra("url", "file:///android_asset/web/quzheng.html")
            intent.putExtra("title", "使用教程")
            startActivity(intent)
        }

        bannerList.add(R.drawable.opts_zuimeimama)
        bannerList.add(R.drawable.opts_zuijialaogong)
        bannerList.add(R.drawable.opts_sanhaoxuesheng)
        banner = view.findViewById(R.id.banner)
        // Pages are drawable resource ids, and the lambda is the factory the banner uses to build
        // a BannerViewHolder for them.
        banner?.setPages(bannerList) {
            BannerViewHolder()
        }
    }

    override fun onResume() {
        super.onResume()
        // Auto-scrolling starts only while the fragment is visible.
        banner?.start()
    }

    override fun onPause() {
        super.onPause()
        // Scrolling is paused whenever the fragment leaves the foreground.
        banner?.pause()
    }
}

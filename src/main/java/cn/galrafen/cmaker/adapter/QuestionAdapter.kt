/*
 * Feeds a BaseQuickAdapter list from HelpBean.HelpInfo items. Each row binds only the title;
 * neither the markdown content nor the show flag is read here.
 */
package cn.galrafen.cmaker.adapter

import cn.galrafen.cmaker.R
import cn.galrafen.cmaker.data.bmob.HelpBean
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * One help entry per item_questions row: its title in tv_question.
 */
class QuestionAdapter(layoutResId: Int, data: MutableList<HelpBean.HelpInfo>?) :
    BaseQuickAdapter<HelpBean.HelpInfo, BaseViewHolder>(layoutResId, data) {

    override fun convert(holder: BaseViewHolder, item: HelpBean.HelpInfo) {
        holder.setText(R.id.tv_question, item.helpTitle)
    }
}

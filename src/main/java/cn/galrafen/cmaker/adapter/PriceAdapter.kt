package cn.galrafen.cmaker.adapter

import android.graphics.Paint
import android.widget.TextView
import cn.galrafen.cmaker.R
import cn.galrafen.cmaker.data.bmob.VipPriceBean
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import java.math.BigDecimal

/**
 * One VIP plan per item_vip_price cell: its description in tv_des, the price and the struck-out
 * old price in yuan (stored in fen: 490 shows "¥4.9"), and the selected plan marked by the
 * cell's selected state.
 */
class PriceAdapter(layoutResId: Int, data: MutableList<VipPriceBean>?) :
    BaseQuickAdapter<VipPriceBean, BaseViewHolder>(layoutResId, data) {

    override fun convert(holder: BaseViewHolder, item: VipPriceBean) {
        holder.setText(R.id.tv_des, item.des)
            .setText(R.id.tv_price, "¥" + yuan(item.price))
            .setText(R.id.tv_old_price, "¥" + yuan(item.oldPrice))
        val tvOldPrice = holder.getView<TextView>(R.id.tv_old_price)
        tvOldPrice.paintFlags = tvOldPrice.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
        holder.itemView.isSelected = item.selected
    }

    private fun yuan(fen: Long): String = BigDecimal.valueOf(fen, 2).stripTrailingZeros().toPlainString()
}

package cn.galrafen.cmaker.data.bmob;

import java.util.ArrayList;

//VIP套餐列表，Gson 直接解析 VIP_PRICE 的 JSON 数组
public class VipPriceBeanList extends ArrayList<VipPriceBean> {
}

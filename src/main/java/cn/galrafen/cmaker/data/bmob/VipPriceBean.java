/*
 * One VIP plan as parsed, plus a selected flag that PriceAdapter reads to mark the plan's cell.
 */
package cn.galrafen.cmaker.data.bmob;

//VIP套餐，价格单位为分
public class VipPriceBean {
    private int day;
    private long price;
    private long oldPrice;
    private String des;
    private boolean selected;

    public int getDay() {
        return day;
    }

    public long getPrice() {
        return price;
    }

    public long getOldPrice() {
        return oldPrice;
    }

    public String getDes() {
        return des;
    }

    public boolean getSelected() {
        return selected;
    }

    /**
     * This is the only setter; the plan's price data stays as parsed.
     */
    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}

/*
 * Holds one content record for the Bmob cloud database as a plain bean of five fields with getters
 * and setters, getting its persistence from extending BmobObject.
 */
package cn.galrafen.cmaker.data.bmob;

import cn.bmob.v3.BmobObject;

//Bmob数据库
public class BmobContent extends BmobObject {
    private String uuid;
    private String contentConfig;
    /**
     * The price is kept as text, so callers must parse it themselves, and it stays null until set.
     */
    private String chargePrice;
    /**
     * A primitive int, so a record never given a save type reads 0 rather than null.
     */
    private int saveType;
    private String cerId;


    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getContentConfig() {
        return contentConfig;
    }

    public void setContentConfig(String contentConfig) {
        this.contentConfig = contentConfig;
    }

    public String getChargePrice() {
        return chargePrice;
    }

    public void setChargePrice(String chargePrice) {
        this.chargePrice = chargePrice;
    }

    public int getSaveType() {
        return saveType;
    }

    public void setSaveType(int saveType) {
        this.saveType = saveType;
    }

    public String getCerId() {
        return cerId;
    }

    public void setCerId(String cerId) {
        this.cerId = cerId;
    }
}

/*
 * Groups the three lists that describe an opus's content: text items, image items and line items,
 * each with a plain getter and setter. No field is initialized, so each list is null until its
 * setter is called.
 */
package cn.galrafen.cmaker.ui.edit.bean;

import java.util.List;

public class OpusContentConfig {
    private List<TextConfig> textConfigList;
    private List<ImgConfig> imgConfigList;
    private List<LineConfig> lineConfigList;

    public List<TextConfig> getTextConfigList() {
        return textConfigList;
    }

    public void setTextConfigList(List<TextConfig> textConfigList) {
        this.textConfigList = textConfigList;
    }

    public List<ImgConfig> getImgConfigList() {
        return imgConfigList;
    }

    public void setImgConfigList(List<ImgConfig> imgConfigList) {
        this.imgConfigList = imgConfigList;
    }

    public List<LineConfig> getLineConfigList() {
        return lineConfigList;
    }

    public void setLineConfigList(List<LineConfig> lineConfigList) {
        this.lineConfigList = lineConfigList;
    }
}

/*
 * Lets a parent layout read and clear a child view's edit state.
 */
package cn.galrafen.cmaker.view;

/**
 * 可编辑样式的接口
 */
public interface IEditBaseView {

    public void setIsEditStatus(boolean status);
    public boolean getEditStatus();

}

/*
 * Shows an AlertDialog offering album pick, camera capture or cancel, and hands the chosen action
 * to the TakePhoto obtained from the caller's TakeResultListener. Callers set options on the
 * nested Builder (title, pick limit, crop, square crop, cancel callback), then call create() and
 * show(). The Builder instance itself is passed into the private constructor. The title is read
 * once when the dialog is built, but limit and crop flags are read when an item is clicked. Picked
 * or captured images come back through the TakePhoto listener, not through this class.
 */
package cn.galrafen.cmaker.view.dialog;

import android.content.Context;
import android.net.Uri;
import android.view.KeyEvent;

import androidx.appcompat.app.AlertDialog;

import cn.galrafen.cmaker.utils.FileUtils;
import cn.galrafen.cmaker.utils.StringUtils;
import cn.galrafen.imagepicklibrary.app.TakePhoto;
import cn.galrafen.imagepicklibrary.uitl.CropConfigUtils;

/**
 * 描述:弹窗选择图片
 */
public class PhotoSelectDialog {

    private AlertDialog mDialog;
    /**
     * Target file for camera capture, named from the current time in milliseconds and fixed at
     * construction, so repeated captures from one dialog instance reuse the same file name.
     */
    private Uri imageUri;

    private PhotoSelectDialog(Context mContext, TakePhoto.TakeResultListener takeResultListener, final Builder paramsBuilder) {
        //拍照图片保存在缓存目录
        imageUri = Uri.fromFile(FileUtils.createDiskCacheDir(mContext, "photo", System.currentTimeMillis() + ".jpg"));

        // Compression and capture options are applied to the TakePhoto up front, before any item
        // is clicked, so both the album and camera paths use them.
        final TakePhoto takePhoto = takeResultListener.getTakePhoto();
        CropConfigUtils.getInstance().configCompress(takePhoto);
        CropConfigUtils.getInstance().configTakePhotoOption(takePhoto);
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        // The click handler below maps positions 0, 1 and 2 of this array to album, camera and
        // cancel, so reordering the labels requires changing those checks.
        final String[] items = new String[]{"相册", "拍照", "取消"};
        mDialog = builder.setTitle(paramsBuilder.getTitle())
                .setItems(items, (dialog, which) -> {
                    // The dialog closes first on every choice, before the picker or camera is
                    // launched.
                    dialog.dismiss();
                    if (which == 0) {
                        //从相册选择图片，可选裁剪
                        if (!paramsBuilder.isCrop){
                            takePhoto.onPickMultiple(paramsBuilder.getLimit());
                        }else {
                            // The crop shape comes from isSquare and the count from getLimit, both
                            // read at click time.
                            takePhoto.onPickMultipleWithCrop(paramsBuilder.getLimit(), CropConfigUtils.getInstance().getCropOptions(paramsBuilder.isSquare));
                        }
                    } else if (which == 1) {

                        //拍照，可选裁剪
                        if (!paramsBuilder.isCrop){
                            takePhoto.onPickFromCapture(imageUri);
                        }else {
                            takePhoto.onPickFromCaptureWithCrop(imageUri, CropConfigUtils.getInstance().getCropOptions(paramsBuilder.isSquare));
                        }
                    } else if (which == 2) {
                        //取消
                        if (paramsBuilder.getOnCancelClickListener()!=null){
                            paramsBuilder.getOnCancelClickListener().onCancelClicked();
                        }else{
                            mDialog.dismiss();
                        }
                    }
                }).create();
        // 手机按返回键取消
        mDialog.setOnKeyListener((dialog, keyCode, event) -> {
            // Back is intercepted only when a cancel callback exists: both key-down and key-up
            // return true so the dialog is not cancelled, and the callback fires once, on
            // ACTION_UP. Without a callback, returning false leaves the dialog's default back
            // handling in place, which closes it.
            if (dialog != null && keyCode == KeyEvent.KEYCODE_BACK) {
                if (paramsBuilder.getOnCancelClickListener()!=null){
                    if (event.getAction() == KeyEvent.ACTION_UP)
                        paramsBuilder.getOnCancelClickListener().onCancelClicked();
                    return true;
                }
            }
            return false;
        });
        // 点击空白处不能取消
        mDialog.setCanceledOnTouchOutside(false);
    }


    public void show() {
        if (mDialog!=null){
            mDialog.show();
        }
    }



    /**
     * Collects the dialog options; limit stays 0 and isCrop and isSquare stay false when their
     * setters are not called.
     */
    public static class Builder {

        private String title;
        private Context context;
        private int limit;
        private boolean isCrop;
        private boolean isSquare;

        private TakePhoto.TakeResultListener takeResultListener;
        private OnCancelClickListener onCancelClickListener;

        public interface OnCancelClickListener{
            void onCancelClicked();
        }


        public Builder(Context context, TakePhoto.TakeResultListener takeResultListener) {
            this.context = context;
            this.takeResultListener = takeResultListener;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        /**
         * Falls back to the default title when none was set or the set value is empty according to
         * StringUtils.isEmpty.
         */
        public String getTitle() {
            if (StringUtils.isEmpty(title)){
                return "选择图片";
            }
            return title;
        }

        public boolean isCrop() {
            return isCrop;
        }

        public Builder setCrop(boolean crop) {
            isCrop = crop;
            return this;
        }

        public int getLimit() {
            return limit;
        }

        public Builder setLimit(int limit) {
            this.limit = limit;
            return this;
        }

        public boolean isSquare() {
            return isSquare;
        }

        public Builder setSquare(boolean square) {
            isSquare = square;
            return this;
        }

        /**
         * Each call builds a new dialog with a fresh capture Uri and passes this Builder, so its
         * current settings are read later.
         */
        public PhotoSelectDialog create() {
            return new PhotoSelectDialog(context, takeResultListener, this);
        }

        private OnCancelClickListener getOnCancelClickListener() {
            return onCancelClickListener;
        }

        public Builder setOnCancelClickListener(OnCancelClickListener onCancelClickListener) {
            this.onCancelClickListener = onCancelClickListener;
            return this;
        }
    }

}

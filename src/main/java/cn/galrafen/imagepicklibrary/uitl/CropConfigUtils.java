package cn.galrafen.imagepicklibrary.uitl;

import cn.galrafen.imagepicklibrary.app.TakePhoto;
import cn.galrafen.imagepicklibrary.model.CompressConfig;
import cn.galrafen.imagepicklibrary.model.CropOptions;
import cn.galrafen.imagepicklibrary.model.TakePhotoOptions;

/**
 * The app's picking settings: compression to at most 500 KB and 1280 px on the longest side,
 * upright images, and a crop that is square or keeps the picked shape, at most 1280 px.
 */
public class CropConfigUtils {

    private static final int MAX_SIZE = 500 * 1024;
    private static final int MAX_PIXEL = 1280;

    private static CropConfigUtils instance;

    public static synchronized CropConfigUtils getInstance() {
        if (instance == null) {
            instance = new CropConfigUtils();
        }
        return instance;
    }

    public void configCompress(TakePhoto takePhoto) {
        takePhoto.onEnableCompress(new CompressConfig(MAX_SIZE, MAX_PIXEL), false);
    }

    public void configTakePhotoOption(TakePhoto takePhoto) {
        takePhoto.setTakePhotoOptions(new TakePhotoOptions(true));
    }

    /**
     * isSquare: a centred 1:1 crop; otherwise the whole image is kept. Either way the result fits
     * in MAX_PIXEL x MAX_PIXEL.
     */
    public CropOptions getCropOptions(boolean isSquare) {
        return isSquare ? new CropOptions(1, 1, MAX_PIXEL, MAX_PIXEL) : new CropOptions(0, 0, MAX_PIXEL, MAX_PIXEL);
    }
}

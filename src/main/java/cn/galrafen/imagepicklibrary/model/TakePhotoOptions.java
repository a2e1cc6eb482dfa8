package cn.galrafen.imagepicklibrary.model;

import java.io.Serializable;

/**
 * correctImage: turn an image upright by its EXIF orientation (cameras often store it rotated).
 */
public class TakePhotoOptions implements Serializable {
    private final boolean correctImage;

    public TakePhotoOptions(boolean correctImage) {
        this.correctImage = correctImage;
    }

    public boolean isCorrectImage() {
        return correctImage;
    }
}

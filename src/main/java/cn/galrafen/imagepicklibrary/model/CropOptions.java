package cn.galrafen.imagepicklibrary.model;

import java.io.Serializable;

/**
 * How a picked image is cropped: aspectX:aspectY is the ratio of the centred crop (0 for either
 * keeps the whole image), outputX x outputY the box the result is scaled down to fit (0 keeps
 * the size).
 */
public class CropOptions implements Serializable {
    private int aspectX;
    private int aspectY;
    private int outputX;
    private int outputY;

    public CropOptions(int aspectX, int aspectY, int outputX, int outputY) {
        this.aspectX = aspectX;
        this.aspectY = aspectY;
        this.outputX = outputX;
        this.outputY = outputY;
    }

    public int getAspectX() {
        return aspectX;
    }

    public int getAspectY() {
        return aspectY;
    }

    public int getOutputX() {
        return outputX;
    }

    public int getOutputY() {
        return outputY;
    }
}

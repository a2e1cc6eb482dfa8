package cn.galrafen.imagepicklibrary.model;

import java.io.Serializable;

/**
 * Compression limits: maxSize is the largest file in bytes, maxPixel the longest side in pixels.
 */
public class CompressConfig implements Serializable {
    private final int maxSize;
    private final int maxPixel;

    public CompressConfig(int maxSize, int maxPixel) {
        this.maxSize = maxSize;
        this.maxPixel = maxPixel;
    }

    public int getMaxSize() {
        return maxSize;
    }

    public int getMaxPixel() {
        return maxPixel;
    }
}

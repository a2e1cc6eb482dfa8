package cn.galrafen.imagepicklibrary.model;

/**
 * One picked or captured image: the path of the file in the app's cache that holds it, after any
 * crop and compression.
 */
public class TImage {
    private final String originalPath;

    public TImage(String originalPath) {
        this.originalPath = originalPath;
    }

    public String getOriginalPath() {
        return originalPath;
    }
}

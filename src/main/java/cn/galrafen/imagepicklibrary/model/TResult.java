package cn.galrafen.imagepicklibrary.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The images one pick or capture produced, in the order they were chosen.
 */
public class TResult {
    private final List<TImage> images = new ArrayList<>();

    public void addImage(TImage image) {
        images.add(image);
    }

    /**
     * The first image, or null when none was produced.
     */
    public TImage getImage() {
        return images.isEmpty() ? null : images.get(0);
    }
}

// Stand-in for com.priritia.colorpickerview (not served by any registry): told the colour under the finger.
package com.priritia.colorpickerview;

public interface OnColorChangeListener {
    void colorChanged(int color);
}

/*
 * Holds mutable settings for one image element: background size, drawable source, width-to-height
 * rate, scale, rotation and a center position given as rates.
 */
package cn.galrafen.cmaker.ui.edit.bean

import androidx.annotation.DrawableRes
import cn.galrafen.cmaker.R

/**
 * <p>图片配置</p>
 */
class ImgConfig {
    var bgW = 0
    var bgH = 0

    @DrawableRes
    var resDefault = 0
    /**
     * The default is the drawable's integer id turned into a decimal string, not a URI.
     */
    var uri = R.drawable.seal_fangle.toString()
    var whRate = 0.66f

    var scaleX = 0.2f
    var scaleY = 0.2f

    var degree = 0.1f

    var centerXRate = 0.5f
    var centerYRate = 0.5f

    var width = 0f
}

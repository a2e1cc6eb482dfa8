/*
 * Holds mutable settings for one line element: background size, width and height rates,
 * translation rates and color.
 */
package cn.galrafen.cmaker.ui.edit.bean

import android.graphics.Color

class LineConfig {
    var bgW = 0
    var bgH = 0
    var widthRate: Float = 0.5f

    //高度比例
    var heightRate: Float = 1f / 240
    var transXRate: Float = -1111F

    var transYRate: Float = -1111F
    var lineColor: Int = Color.BLACK

    /**
     * Copies all seven fields one by one, so editing the copy leaves the original untouched; any
     * new field must be added here too.
     */
    fun copy(): LineConfig {
        val lineConfig = LineConfig()
        lineConfig.bgW = bgW
        lineConfig.bgH = bgH
        lineConfig.widthRate = widthRate
        lineConfig.heightRate = heightRate
        lineConfig.transXRate = transXRate
        lineConfig.transYRate = transYRate
        lineConfig.lineColor = lineColor
        return lineConfig
    }
}

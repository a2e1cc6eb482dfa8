/*
 * Holds mutable settings for one text element: background size, content, spacing, size rate,
 * translation rates, color, font name, style flags and alignment. copy() lets a caller duplicate
 * an element and then change the duplicate on its own.
 */
package cn.galrafen.cmaker.ui.edit.bean

import android.graphics.Color

/**
 * <p>文字配置</p>
 */
class TextConfig {
    var isTitle: Boolean = false

    //背景图的宽带
    var bgW = 0
    var bgH = 0

    //文本内容
    var text: String = "点击修改文本"

    //字符之间的间距
    var letterSpacing: Float = 0f

    //字行之间间距
    var lineSpace: Float = 0f
    var textSizeRate: Float = 0.05f
    var transXRate: Float = -1111F
    var transYRate: Float = -1111F
    var textColor: Int = Color.BLACK


    /**
     * 文本字体名字
     */
    var textFont: String = ""
    var isBold: Boolean = true
    var isUnderLine: Boolean = false
    var isItalic: Boolean = false

    //对齐方式
    var alignType: Int = 3

    /**
     * Copies all fifteen fields one by one, so the copy can be edited without touching the
     * original. Any field added to the class has to be copied here as well, or duplicates silently
     * fall back to the defaults above.
     */
    fun copy(): TextConfig {
        val textConfig = TextConfig()
        textConfig.isTitle = isTitle
        textConfig.bgW = bgW
        textConfig.bgH = bgH
        textConfig.text = text
        textConfig.letterSpacing = letterSpacing
        textConfig.lineSpace = lineSpace
        textConfig.textSizeRate = textSizeRate
        textConfig.transXRate = transXRate
        textConfig.transYRate = transYRate
        textConfig.textColor = textColor
        textConfig.textFont = textFont
        textConfig.isBold = isBold
        textConfig.isUnderLine = isUnderLine
        textConfig.isItalic = isItalic
        textConfig.alignType = alignType
        return textConfig
    }
}

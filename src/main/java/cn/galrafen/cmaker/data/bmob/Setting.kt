/*
 * Plain holder of two strings; priceAndDates can be reassigned, editRemind cannot.
 */
package cn.galrafen.cmaker.data.bmob

data class Setting(
    val editRemind:String,
    var priceAndDates:String
)

/*
 * Callback pair that marks the start and the end of an edit, each tagged with an int type.
 */
package cn.galrafen.cmaker.impl

interface OnEditProcessListener {

    fun onEditStart(type: Int)

    fun onEditEnd(type: Int)
}

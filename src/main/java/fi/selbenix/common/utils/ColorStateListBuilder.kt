package fi.selbenix.common.utils

import android.content.res.ColorStateList

/**
 * Builds a [ColorStateList] from states in the order added: the first whose state matches wins, and
 * a null state matches every view (put it last). A negative attribute matches where it is absent.
 */
class ColorStateListBuilder {
    private val states = ArrayList<IntArray>()
    private val colors = ArrayList<Int>()

    fun addState(state: Int? = null, color: Int) {
        states.add(if (state == null) IntArray(0) else intArrayOf(state))
        colors.add(color)
    }

    fun build(): ColorStateList = ColorStateList(states.toTypedArray(), colors.toIntArray())

    companion object {
        fun build(block: ColorStateListBuilder.() -> Unit): ColorStateList = ColorStateListBuilder().apply(block).build()
    }
}

/*
 * Pairs a top-or-bottom slot with a flag for reserving space.
 */
package fi.selbenix.maggio.library.n4k

data class News4000Sticky(
    val slot: Slot,
    val reserveSpace: Boolean,
) {
    enum class Slot {
        TOP,
        BOTTOM,
        ;
    }
}

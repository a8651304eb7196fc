/*
 * Where a styling item sticks, and whether it reserves space.
 */
package fi.selbenix.maggio.library.n3k

data class Sticky(public val slot: Sticky.Slot, public val reserveSpace: Boolean) {
    public enum class Slot {
        TOP,
        BOTTOM;
    }
}

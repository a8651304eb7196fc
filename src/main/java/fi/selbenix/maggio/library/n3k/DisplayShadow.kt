/*
 * Describes a shadow by per-mode color, radius and offset size.
 */
package fi.selbenix.maggio.library.n3k

data class DisplayShadow(val color: DisplayColorVariants, val radius: Double, val offset: Size)

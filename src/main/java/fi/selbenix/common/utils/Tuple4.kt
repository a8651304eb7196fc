/*
 * Immutable, covariant four-value holder with data-class equality and destructuring.
 */
package fi.selbenix.common.utils

data class Tuple4<out A, out B, out C, out D>(
    val first: A,
    val second: B,
    val third: C,
    val fourth: D,
)

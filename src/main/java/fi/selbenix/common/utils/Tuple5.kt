/*
 * Immutable covariant five-value holder; equality, copy and destructuring come from data class.
 */
package fi.selbenix.common.utils

data class Tuple5<out A, out B, out C, out D, out E>(
    val first: A,
    val second: B,
    val third: C,
    val fourth: D,
    val fifth: E,
)

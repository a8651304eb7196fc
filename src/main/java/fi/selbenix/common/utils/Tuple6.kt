/*
 * Six-value immutable holder, covariant in each type, compared field by field.
 */
package fi.selbenix.common.utils

data class Tuple6<out A, out B, out C, out D, out E, out F>(
    val first: A,
    val second: B,
    val third: C,
    val fourth: D,
    val fifth: E,
    val sixth: F,
)

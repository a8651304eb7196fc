/*
 * Seven-value immutable holder, covariant in every type parameter, with field-wise equality and
 * destructuring.
 */
package fi.selbenix.common.utils

data class Tuple7<out A, out B, out C, out D, out E, out F, out G>(
    val first: A,
    val second: B,
    val third: C,
    val fourth: D,
    val fifth: E,
    val sixth: F,
    val seventh: G,

)

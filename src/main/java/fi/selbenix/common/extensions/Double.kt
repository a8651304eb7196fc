package fi.selbenix.common.extensions

import kotlin.math.abs

private const val ALMOST_EQUAL_TOLERANCE = 0.0001

/**
 * True when the two values differ by less than a small tolerance, so float jitter from layout or
 * division does not count as a change.
 */
fun Double.almostEquals(other: Double): Boolean = abs(this - other) < ALMOST_EQUAL_TOLERANCE

@JvmName("almostEqualsValues")
fun almostEquals(a: Double, b: Double): Boolean = a.almostEquals(b)

fun Double.isAlmostZero(): Boolean = almostEquals(0.0)

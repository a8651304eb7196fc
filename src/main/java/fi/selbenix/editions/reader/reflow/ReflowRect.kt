package fi.selbenix.editions.reader.reflow

/**
 * Origin plus size. From parse, width and height are never negative or NaN.
 */
data class ReflowRect(val x: Double, val y: Double, val width: Double, val height: Double)

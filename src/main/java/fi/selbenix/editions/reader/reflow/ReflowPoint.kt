/*
 * An immutable pair of double coordinates, compared by value.
 */
package fi.selbenix.editions.reader.reflow

data class ReflowPoint(val x: Double, val y: Double)

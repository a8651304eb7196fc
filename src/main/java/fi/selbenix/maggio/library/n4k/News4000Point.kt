/*
 * Immutable pair of x and y coordinates with value equality.
 */
package fi.selbenix.maggio.library.n4k

data class News4000Point(val x: Double, val y: Double)

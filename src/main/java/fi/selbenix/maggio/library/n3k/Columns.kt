/*
 * Holds width, separator and sides measurements as doubles.
 */
package fi.selbenix.maggio.library.n3k

internal data class Columns(val width: Double, val separator: Double, val sides: Double)

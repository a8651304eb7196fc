/*
 * Mutable holder of a next integer, which starts at zero by default.
 */
package fi.selbenix.maggio.library.n3k

internal class HtmlCounter(var next: Int = 0)

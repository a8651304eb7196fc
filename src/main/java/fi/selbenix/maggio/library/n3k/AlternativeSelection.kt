/*
 * Pairs a container string with a target string; both are required.
 */
package fi.selbenix.maggio.library.n3k

internal data class AlternativeSelection(val container: String, val target: String)

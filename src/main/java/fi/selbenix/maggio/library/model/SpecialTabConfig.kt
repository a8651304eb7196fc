/*
 * Holds an optional tab title and an integer pinning value.
 */
package fi.selbenix.maggio.library.model

data class SpecialTabConfig(val title: String?, val pinning: Int)

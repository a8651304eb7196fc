/*
 * Top bar text with a prominence flag that is off by default.
 */
package fi.selbenix.maggio.library.ui

public data class TopBarLabel(public val text: String, public val isProminent: Boolean = false)

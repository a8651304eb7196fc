/*
 * Load state that carries the StoredData it was updated with.
 */
package fi.selbenix.booklibraryui.position

internal data class Updated(val storedData: StoredData) : LoadState()

/*
 * Load state that holds the pending, shared disk read of stored keys.
 */
package fi.selbenix.booklibraryui.position

import fi.selbenix.rxjava.Single

internal data class LoadStarted(val future: Single<StoredData>) : LoadState()

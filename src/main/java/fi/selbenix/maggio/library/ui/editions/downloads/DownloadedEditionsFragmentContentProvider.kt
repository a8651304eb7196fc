/*
 * Publishes the downloaded editions, newest first, to UI collectors. Callers can run load()
 * directly, and the init block also runs it on each download-coordinator update that contains a
 * COMPLETED entry and on each deletion reported by the deleter. Both watchers are collected in the
 * supplied scope.
 */
package fi.selbenix.maggio.library.ui.editions.downloads

import fi.selbenix.common.CoroutineContexts
import fi.selbenix.common.coroutines.withOuterScopeContext
import fi.selbenix.editions.Edition
import fi.selbenix.maggio.library.editions.EditionDownloadState
import fi.selbenix.maggio.library.editions.EditionsDeleter
import fi.selbenix.maggio.library.editions.EditionsDownloadCoordinator
import fi.selbenix.maggio.library.editions.EditionsStandalone
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

public class DownloadedEditionsFragmentContentProvider(
    private val editionsStandalone: EditionsStandalone,
    private val downloadCoordinator: EditionsDownloadCoordinator,
    private val editionsDeleter: EditionsDeleter,
    private val scope: CoroutineScope,
) {
    /**
     * No replay or buffer is set, so an emission with no current collector is dropped, and emit
     * waits until every current collector has taken the list; collectors need to subscribe before
     * load() runs.
     */
    private val contentMutableFlow = MutableSharedFlow<List<Edition>>()
    public val contentFlow: SharedFlow<List<Edition>> = contentMutableFlow.asSharedFlow()

    init {
        // Reload whenever any active download has completed
        downloadCoordinator.activeDownloadsFlow.onEach { downloadsMap ->
            if (downloadsMap.isNotEmpty() && downloadsMap.values.any { it.state == EditionDownloadState.COMPLETED }) {
                load()
            }
        }.launchIn(scope)

        // The emitted value is ignored; any deletion re-reads the whole downloaded list.
        editionsDeleter.deletedEditionFlow.onEach {
            load()
        }.launchIn(scope)
    }

    public suspend fun load() {
        withOuterScopeContext(CoroutineContexts.main) {
            // Only the Edition part of each downloaded entry is kept.
            val editions = editionsStandalone.editions.downloadedEditionsProvider.downloadedEditions().map { it.edition }
            // Later dates come first, so an edition dated later precedes one dated earlier.
            contentMutableFlow.emit(editions.sortedByDescending { it.date })
        }
    }
}

/*
 * Runs the catalog update in a main-thread coroutine, logging any exception and turning it into
 * false. It refreshes the on-disk editions after every update, even a failed one. Only after a
 * success, and when the reader is configured with reflow, are the downloaded issues passed to
 * reflow on the file system context. The callback waits for the refresh, so callers already see
 * onDiskEditions rebuilt against the updated catalog.
 */
package fi.selbenix.editions.internal

import fi.selbenix.common.Log
import fi.selbenix.editions.internal.io.OnDiskEditionsProvider
import fi.selbenix.editions.internal.provider.EditionsDatabaseListProvider
import fi.selbenix.common.CoroutineContexts
import fi.selbenix.editions.internal.provider.ProductTag
import fi.selbenix.editions.reader.EditionsReader
import fi.selbenix.editions.reader.reflow.EditionsReflow
import fi.selbenix.editions.reader.reflow.EditionsReflowStore
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

/**
 * Brings the catalog up to date, then rereads the downloaded editions, whose data comes from it.
 */
class EditionUpdater(
    private val editionsProvider: EditionsDatabaseListProvider,
    private val onDiskEditionsProvider: OnDiskEditionsProvider,
) {
    fun updateEditions(callback: (Boolean) -> Unit) {
        MainScope().launch {
            val success = try {
                editionsProvider.updateCatalog()
                true
            } catch (e: Exception) {
                Log.warn(e)
                false
            }
            onDiskEditionsProvider.refresh {
                // The reflow sidecars of the downloaded issues are reconciled against the updated feed.
                if (success && EditionsReader.isInstanceConfigured()) EditionsReader.getInstance().reflow?.let { reflow ->
                    val onDisk = onDiskEditionsProvider.onDiskEditions.values
                    // onDisk is read before this launch, so reflow works on the set just
                    // refreshed; the callback below does not wait for this work.
                    MainScope().launch(CoroutineContexts.fs) {
                        reflow.feedDidUpdate(onDisk.map { EditionsReflow.DownloadedIssue(it.edition.id,
                            ProductTag.fromString(it.edition.productTag).organization, it.folder, EditionsReflowStore.packageVersion(it.folder)) })
                    }
                }
                callback(success)
            }
        }
    }
}

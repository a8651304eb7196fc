/*
 * Synchronizes the issue list, either through an editions list provider or through an anonymous
 * get-issues request to the distribution service. A sync that passes its checks posts a start
 * broadcast on the UI executor, and its outcomes post an end broadcast with success or failure.
 * The fallback request is kept in currentRequests so cancelUpdates can cancel it. Its completion
 * moves to the background executor, where the HTTP status decides whether the JSON is saved,
 * whether the stored etag is kept, replaced or cleared, and whether the issue catalog is updated
 * on the UI executor.
 */
package fi.selbenix.editions.internal.service

import android.content.Context
import fi.selbenix.common.Helpers
import fi.selbenix.common.Log
import fi.selbenix.common.StorageOption
import fi.selbenix.common.UiThreadExecutor
import fi.selbenix.common.interfaces.Cancelable
import fi.selbenix.common.rx.error
import fi.selbenix.common.rx.success
import fi.selbenix.common.urldownload.URLDownload
import fi.selbenix.common.utils.AndroidVersionUtils
import fi.selbenix.editions.internal.catalog.IssueCatalog
import fi.selbenix.editions.internal.io.DistributionServiceHelper
import fi.selbenix.editions.internal.model.IssuesEtagStore
import fi.selbenix.editions.internal.provider.DistributionServiceProvider
import fi.selbenix.editions.internal.provider.EditionsListProvider
import fi.selbenix.editions.internal.util.DataStorage
import java.util.Date
import java.util.concurrent.Executor

/**
 * LibrarySync handles the synchronization of our library contents.
 */
internal class LibrarySync(
    private val context: Context,
    private val distributionServiceProvider: DistributionServiceProvider,
    private val backgroundExecutor: Executor,
    private val issueCatalog: IssueCatalog,
    private val syncBroadcaster: SyncBroadcaster,
    private val isMaggioEnabledProvider: () -> Boolean,
    private val canSyncIssuesProvider: () -> Boolean,
    private val issuesEtagStore: IssuesEtagStore,
    private val storageLocationProvider: () -> StorageOption,
    private val errorReporter: ((message: String, error: Throwable?) -> Unit)?,
    private val editionsListProviderFactory: () -> EditionsListProvider,
    private val onIssuesUpdatedCallback: ((dataETag: String, fromCache: Boolean) -> Unit)? = null,
) {
    private val mainExecutor = UiThreadExecutor

    /**
     * Holds in-flight fallback requests so cancelUpdates can reach them; a request is removed as
     * soon as its callback fires.
     */
    private val currentRequests = HashSet<Cancelable>()

    /**
     * Created on the first sync that passes both provider checks, then reused by later syncs.
     */
    private var editionsListProvider: EditionsListProvider? = null

    /**
     * Cancels and forgets every tracked request; a canceled download that still reports back ends
     * the sync with a failure broadcast and no disk or etag change.
     */
    fun cancelUpdates() {
        currentRequests.forEach { it.cancel() }
        currentRequests.clear()
    }

    /**
     * Returns without any broadcast if sync is not allowed or the feature is off, so listeners see
     * no start or end for these cases.
     */
    fun syncIssues() {
        if (!canSyncIssuesProvider()) {
            Log.warn("no appconfig present, not synchronizing issues")
            return
        }

        if (!isMaggioEnabledProvider()) {
            return
        }

        if (editionsListProvider == null) {
            editionsListProvider = editionsListProviderFactory()
        }

        mainExecutor.execute {
            syncBroadcaster.broadcastStartSync(errorDomain)
        }

        // The fallback request runs when there is no provider or when the chained success/error
        // call yields null; otherwise the provider's update result drives either a catalog update
        // or a failure broadcast.
        val editionsListProvider = editionsListProvider
        if (editionsListProvider == null
            || editionsListProvider.update().success { _ ->
                mainExecutor.execute {
                    issueCatalog.updateIssues(SyncIssuesCallback())
                }
            }.error { error ->
                Log.error("Error getting issues $error")
                broadcastOnSyncFinished(false)
            } == null
        ) {
            val callback = object : DistributionServiceHelper.DistributionServiceCallback {
                override fun onRequestFinished(download: URLDownload, success: Boolean, exception: Exception?) {
                    currentRequests.remove(download)
                    // A canceled download skips all response handling and only reports failure.
                    if (download.isCanceled) {
                        mainExecutor.execute {
                            syncBroadcaster.broadcastEndSync(errorDomain, false)
                        }
                        return
                    }
                    // Response handling runs on the background executor, off the thread that
                    // delivered the callback.
                    backgroundExecutor.execute { onSyncIssuesRequestCompleted(download, success, exception) }
                }
            }

            val request = distributionServiceProvider.newContentService().performGetIssuesAnonymousRequest(callback)
            currentRequests.add(request)
        }
    }

    /**
     * Used on the provider path; unlike ParsedIssuesCallback it leaves the stored etag untouched.
     */
    private inner class SyncIssuesCallback : IssueCatalog.IssuesCallback {

        override fun onUpdateSuccess(dataETag: String, fromCache: Boolean) {
            this@LibrarySync.onIssuesUpdatedCallback?.invoke(dataETag, fromCache)
            broadcastOnSyncFinished(true)
        }

        override fun onUpdateFailure(message: String?) {
            broadcastOnSyncFinished(false)
        }
    }

    /**
     * On success it stores the etag of the HTTP response whose body was just saved; on failure it
     * clears the stored etag.
     */
    private inner class ParsedIssuesCallback(private val download: URLDownload) : IssueCatalog.IssuesCallback {
        override fun onUpdateSuccess(dataETag: String, fromCache: Boolean) {
            onIssuesUpdatedCallback?.invoke(dataETag, fromCache)
            issuesEtagStore.etag = download.httpResponseETag

            broadcastOnSyncFinished(true)
        }

        override fun onUpdateFailure(message: String?) {
            errorReporter?.invoke("unexpected error while parsing issues", null)
            issuesEtagStore.etag = null
            broadcastOnSyncFinished(false)
        }
    }

    /**
     * Synchronized so completions queued on the background executor are handled one at a time.
     */
    @Synchronized
    private fun onSyncIssuesRequestCompleted(
        download: URLDownload,
        success: Boolean,
        exception: Exception?,
    ) {
        if (!success) {
            Log.warn("sync issues finished with error", exception)
            broadcastOnSyncFinished(false)
            return
        }

        val status = download.httpStatusCode
        val issuesJson = download.downloadedBytes
        // An empty body always ends as failed and records no sync time; for example, status 304
        // with no bytes keeps the etag, while 200 with no bytes clears it.
        if (issuesJson.isEmpty()) {
            if (status != 304) {
                errorReporter?.invoke(
                    "sync issues request finished with no data, but status was " + "not 304 - status: $status, we'll clear the etag",
                    null
                )
                issuesEtagStore.etag = null
            }

            broadcastOnSyncFinished(false)
            return
        }

        try {
            // Read only for the debug log in the 304 branch.
            val etag = issuesEtagStore.etag

            val commonPreferences = AndroidVersionUtils.legacyPreferences(context)
            Log.debug("status is: $status")

            when (status) {
                304 -> {
                    // Not Modified
                    Log.debug("not modified, etag: $etag")
                    broadcastOnSyncFinished(true)
                }

                200 -> {
                    // save JSON to the disk
                    val file = DataStorage.issuesJsonFile(
                        context, storageLocationProvider()
                    )

                    if (file != null) {
                        // The catalog update is posted only after the bytes are written; a failed
                        // write ends the sync without touching the etag.
                        if (Helpers.saveBytesToDisk(file, issuesJson)) {
                            mainExecutor.execute {
                                // Exceptions thrown synchronously by updateIssues are treated like
                                // a parse failure, clearing the etag.
                                try {
                                    issueCatalog.updateIssues(ParsedIssuesCallback(download))
                                } catch (exception: Exception) {
                                    errorReporter?.invoke("unexpected error while parsing issues", exception)
                                    issuesEtagStore.etag = null
                                    broadcastOnSyncFinished(false)
                                }
                            }
                        } else {
                            broadcastOnSyncFinished(false)
                        }
                    } else {
                        errorReporter?.invoke("unexpected error saving issues metadata file", null)
                        broadcastOnSyncFinished(false)
                    }
                }

                else -> {
                    errorReporter?.invoke("unexpected code from issues: $status", null)
                    broadcastOnSyncFinished(false)
                }
            }

            // For a 200 the time is recorded here even if the save failed or the later catalog
            // update on the UI executor fails.
            if (status == 200 || status == 304) {
                // this is saved *regardless* of a change.
                val lastSyncDate = Date()
                commonPreferences.edit().putLong(KEY_LAST_SYNC_TIMESTAMP, lastSyncDate.time).apply()
            }
        } catch (exception: Exception) {
            // Any exception in this block, including from preference access, ends the sync as
            // failed; the message carries expected and received lengths so a truncated download
            // can be told apart.
            errorReporter?.invoke(
                "unexpected error while loading issues, http status: ${download.httpStatusCode}, expected content length: ${download.expectedTotalContentLength}, downloaded content length: ${download.receivedResponseLength}",
                exception
            )
            broadcastOnSyncFinished(false)
        }
    }

    /**
     * Posted to the UI executor, the same one used for the start broadcast.
     */
    private fun broadcastOnSyncFinished(success: Boolean) {
        mainExecutor.execute {
            syncBroadcaster.broadcastEndSync(errorDomain, success)
        }
    }

    companion object {
        /**
         * Preference key for the epoch milliseconds of the last sync that answered 200 or 304 with
         * a non-empty body.
         */
        private const val KEY_LAST_SYNC_TIMESTAMP =
            "LibrarySync.lastSyncTimestamp"

        // sync type passed to the start/end sync broadcasts
        private const val errorDomain = 300
    }
}

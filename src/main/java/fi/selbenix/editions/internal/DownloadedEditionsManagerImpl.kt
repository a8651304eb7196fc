/*
 * Removes downloaded editions. Each deletion asks the IssueDownloader to drop the issue, then
 * suspends until that issue's download directory is cleaned, which needs an AdManager. Both come
 * from providers that may yield null, and a missing one makes the steps that need it be skipped.
 * The public methods run in coroutines on Scopes.main.
 */
package fi.selbenix.editions.internal

import android.content.Context
import fi.selbenix.ads.AdManager
import fi.selbenix.common.IOUtils
import fi.selbenix.common.Scopes
import fi.selbenix.common.coroutines.launchWithOuterScope
import fi.selbenix.common.promise.ProviderSingleWrapper
import fi.selbenix.editions.DownloadedEditionsManager
import fi.selbenix.editions.DownloadedEditionsProvider
import fi.selbenix.editions.internal.service.IssueDownloader
import kotlinx.coroutines.launch
import java.util.UUID
import java.util.concurrent.Executor
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class DownloadedEditionsManagerImpl(
        private val context: Context,
        private val downloadedEditionsProvider: DownloadedEditionsProvider,
        private val mainThreadExecutor: Executor,
        private val adManagerProvider: ProviderSingleWrapper<AdManager>,
        private val issueDownloaderProvider: ProviderSingleWrapper<IssueDownloader>,
) : DownloadedEditionsManager {

    override fun deleteAllDownloadedEditions(onDeletedEdition: (UUID) -> Unit, completion: () -> Unit) {
        launchWithOuterScope(Scopes.main) {
            getIssueDownloader()?.deleteAllIssues(false)
            val adManager = adManagerProvider.get()
            // Without an AdManager, completion runs right after deleteAllIssues, with no
            // onDeletedEdition calls and no cache-dir cleanup.
            if (adManager == null) {
                completion()
            } else {
                // Editions are handled one at a time, and each call suspends until its directory
                // is cleaned, so onDeletedEdition and then cleanIssueCacheDir follow finished
                // deletions.
                for (edition in downloadedEditionsProvider.downloadedEditions()) {
                    deleteEditionInCurrentContext(edition.edition.id, adManager)
                    onDeletedEdition(edition.edition.id)
                }
                getIssueDownloader()?.cleanIssueCacheDir(context)
                completion()
            }
        }
    }

    override fun deleteEdition(uuid: UUID, completion: () -> Unit) {
        Scopes.main.launch {
            deleteEditionInCurrentContext(uuid)
            completion()
        }
    }

    override suspend fun deleteEditionAsync(uuid: UUID) {
        // Returns as soon as the coroutine is launched, so the caller resumes before the deletion
        // has finished.
        Scopes.main.launch { deleteEditionInCurrentContext(uuid) }
    }

    private fun getIssueDownloader() = issueDownloaderProvider.get()

    private suspend fun deleteEditionInCurrentContext(uuid: UUID, adManager: AdManager? = null) {
        getIssueDownloader()?.deleteIssue(uuid)
        val newAdManager = adManager ?: adManagerProvider.get()
        // With no AdManager, the issue is still passed to deleteIssue, but its download directory
        // is not cleaned.
        if (newAdManager == null) return
        val issueDownloader = getIssueDownloader() ?: return
        // Suspends until onDeletionCompleted fires. If it never does, this coroutine never resumes
        // and the caller's completion never runs.
        suspendCoroutine<Unit> { continuation ->
            issueDownloader.cleanIssueDownloadDir(context, uuid.toString(), newAdManager, object : IOUtils.DeleteCompletion {
                override fun onDeletionCompleted() {
                    mainThreadExecutor.execute {
                        continuation.resume(Unit)
                    }
                }
            })
        }
    }
}

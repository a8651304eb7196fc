/*
 * Receives downloader broadcasts for one issue and turns them into calls on a
 * DownloadProgressListener. It is registered with progressFilter. onReceive drops everything once
 * downloadWasCanceled has been called, or when the broadcast's UUID differs from issueId, and
 * otherwise dispatches on the action. From a starting broadcast until completion or end, it keeps
 * the first positive expected byte count, so every progress report shares one total.
 */
package fi.selbenix.editions.internal.catalog

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

import fi.selbenix.common.Log
import fi.selbenix.common.extensions.ifNotNullOrBlank

import java.util.UUID

internal class ProgressChangeHandler(
    private val issueId: UUID,
    private val listener: IssueDownloadCoordinator.DownloadProgressListener,
    private val downloadEnded: () -> Unit
) : BroadcastReceiver() {

    companion object {
        @JvmStatic
        val progressFilter: IntentFilter
            get() = IntentFilter("IssueDownloader-Action-DOWNLOAD_PROGRESS_CHANGE").apply {
                addAction("IssueDownloader-Action-ISSUE_OPEN_FAILED")
                addAction("IssueDownloader-Action-ISSUE_READY")
                addAction("IssueDownloader-Action-STOPPED")
                addAction("IssueDownloader-Action-DOWNLOAD_STARTING")
                addAction("IssueDownloader-Action-DOWNLOAD_COMPLETED")
            }
    }

    /**
     * Nothing in this class clears it once set, so every later broadcast is ignored.
     */
    private var canceled: Boolean = false

    /**
     * Guards the single failure notification below; as a public var, a caller can read or reset
     * it.
     */
    var notifiedError: Boolean = false

    /**
     * Zero means no total is known yet. The first positive expected-bytes extra is latched here,
     * so broadcasts carrying 2048 then 4096 both report a total of 2048.
     */
    private var expectedTotalBytes: Long = 0

    /**
     * Shared by the ready, open-failed and stopped actions: it runs the callback first, then
     * clears the latched total for a later download.
     */
    private fun onDownloadEnded() {
        downloadEnded()
        expectedTotalBytes = 0
    }

    fun downloadWasCanceled() {
        canceled = true
    }

    override fun onReceive(context: Context, intent: Intent) {
        if (canceled) { return }

        val action = intent.action
        val uuid = UUID.fromString(intent.getStringExtra("IssueDownloader-Extra-UUID"))

        if (issueId != uuid) { return }

        Log.verbose { "issue id: $uuid, action: $action" }

        when (action) {
            "IssueDownloader-Action-DOWNLOAD_STARTING" -> {
                expectedTotalBytes = 0
                listener.editionWillStartDownload(uuid)
            }

            "IssueDownloader-Action-DOWNLOAD_PROGRESS_CHANGE" -> {
                // Percent as an int, scaled to a fraction below, so 45 becomes 0.45.
                val progress = intent.getIntExtra("IssueDownloader-Extra-PROGRESS", 0)
                val downloadedBytes = intent.getFloatExtra("IssueDownloader-Extra-PROGRESS_DOWNLOADED_BYTES", 0f)
                val expectedBytes = intent.getFloatExtra("IssueDownloader-Extra-PROGRESS_EXPECTED_BYTES", 0f)
                if (expectedTotalBytes == 0L && expectedBytes > 0) {
                    expectedTotalBytes = expectedBytes.toLong()
                }
                listener.editionDownloadProgress(uuid, progress / 100f, downloadedBytes.toLong(), expectedTotalBytes, false)
            }

            "IssueDownloader-Action-DOWNLOAD_COMPLETED" -> {
                // Reports full progress with the latched total as both counts, marked finished,
                // then clears the total; downloadEnded is not run here.
                listener.editionDownloadProgress(uuid, 1f, expectedTotalBytes, expectedTotalBytes, true)
                expectedTotalBytes = 0
            }

            "IssueDownloader-Action-ISSUE_READY" -> {
                onDownloadEnded()
                listener.editionDidDownload(uuid)
            }

            "IssueDownloader-Action-ISSUE_OPEN_FAILED" -> {
                onDownloadEnded()

                val exceptionMessage: String? = intent.getStringExtra("IssueDownloader-Extra-MESSAGE").ifNotNullOrBlank()
                // The downloader's own error where the broadcast carries it (a DownloadInfoException
                // tells the app why), else one made of the message.
                val exception = intent.getSerializableExtra("IssueDownloader-Extra-ERROR") as? Throwable
                    ?: if (exceptionMessage != null) Exception(exceptionMessage) else null

                // Notify the listener only on the first failure, ignore any later ones.
                if (!notifiedError) {
                    listener.editionDidFailDownload(uuid, exception)
                    notifiedError = true
                }
            }

            "IssueDownloader-Action-STOPPED" -> {
                onDownloadEnded()
            }
        }
    }
}

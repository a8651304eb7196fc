package fi.selbenix.editions

import android.content.Context
import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import java.util.UUID

/**
 * Tells the app how each issue download goes, as the local broadcasts that ProgressChangeHandler
 * follows ("IssueDownloader-Action-*", the issue's uuid in "IssueDownloader-Extra-UUID").
 */
class IssueEventListener {
    fun downloadStarting(context: Context, uuid: UUID) = send(context, uuid, "DOWNLOAD_STARTING")

    /** The percentage is of [expectedBytes]; 0 while the size is unknown. */
    fun downloadProgress(context: Context, uuid: UUID, downloadedBytes: Long, expectedBytes: Long) =
        send(context, uuid, "DOWNLOAD_PROGRESS_CHANGE") {
            putExtra("IssueDownloader-Extra-PROGRESS", if (expectedBytes > 0) (downloadedBytes * 100 / expectedBytes).toInt() else 0)
            putExtra("IssueDownloader-Extra-PROGRESS_DOWNLOADED_BYTES", downloadedBytes.toFloat())
            putExtra("IssueDownloader-Extra-PROGRESS_EXPECTED_BYTES", expectedBytes.toFloat())
        }

    fun downloadCompleted(context: Context, uuid: UUID) = send(context, uuid, "DOWNLOAD_COMPLETED")

    fun issueReady(context: Context, uuid: UUID) = send(context, uuid, "ISSUE_READY")

    /** The broadcast carries the [error] itself beside its message, so that its type (why it failed) reaches the app. */
    fun issueOpenFailed(context: Context, uuid: UUID, error: Throwable) =
        send(context, uuid, "ISSUE_OPEN_FAILED") {
            putExtra("IssueDownloader-Extra-MESSAGE", error.message)
            putExtra("IssueDownloader-Extra-ERROR", error)
        }

    fun stopped(context: Context, uuid: UUID) = send(context, uuid, "STOPPED")

    private fun send(context: Context, uuid: UUID, action: String, extras: Intent.() -> Unit = {}) {
        val intent = Intent("IssueDownloader-Action-$action").putExtra("IssueDownloader-Extra-UUID", uuid.toString())
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent.apply(extras))
    }
}

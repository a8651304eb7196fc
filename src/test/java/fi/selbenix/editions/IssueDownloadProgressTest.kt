/*
 * Feeds download events through IssueEventListener and checks what an IssueDownloadCoordinator
 * passes on to a listener registered per edition. Each listener callback appends a string to
 * heard, so a test can compare the whole sequence at once after idling the main looper. Both tests
 * also check that the coordinator stops following an edition once its download is ready or has
 * failed.
 */
package fi.selbenix.editions

import android.os.Looper
import fi.selbenix.editions.internal.catalog.IssueDownloadCoordinator
import java.util.UUID
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** J6: a download's broadcasts reach the listeners of that edition, in order, until the issue is ready. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class IssueDownloadProgressTest {
    private val context = RuntimeEnvironment.getApplication()
    private val edition = UUID.fromString("6f1b2c3d-0000-4000-8000-000000000001")
    private val other = UUID.fromString("6f1b2c3d-0000-4000-8000-000000000002")
    private val heard = mutableListOf<String>()

    private val listener = object : IssueDownloadCoordinator.DownloadProgressListener {
        override fun editionWillStartDownload(editionUUID: UUID) { heard += "start" }
        override fun editionDownloadProgress(editionUUID: UUID, progress: Float, totalBytesDownloaded: Long, totalBytesToDownload: Long, checkContent: Boolean) {
            // Recorded as "progress downloaded/total checkContent", for example "0.25 50/200
            // false".
            heard += "$progress $totalBytesDownloaded/$totalBytesToDownload $checkContent"
        }
        override fun editionDidDownload(editionUUID: UUID) { heard += "done" }
        override fun editionDidFailDownload(editionUUID: UUID, error: Throwable?) { heard += "failed $error" }
        override fun editionDownloadCanceled(editionUUID: UUID) { heard += "canceled" }
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun progressIsReportedAsAFractionOfTheFirstKnownSizeAndEndsWithTheIssueReady() {
        val coordinator = IssueDownloadCoordinator(context)
        coordinator.addListener(edition, listener)
        val events = IssueEventListener()

        events.downloadStarting(context, edition)
        // Not heard, since the listener is added only for edition.
        events.downloadProgress(context, other, 10, 20)
        events.downloadProgress(context, edition, 50, 200)
        events.downloadProgress(context, edition, 150, 300)
        events.downloadCompleted(context, edition)
        events.issueReady(context, edition)
        idle()

        // The second update shows 0.5, which is 150/300, while the total stays at 200, the first
        // size reported. Completion then reports 1.0 with downloaded equal to that total and
        // checkContent true, and issueReady gives done.
        assertEquals(listOf("start", "0.25 50/200 false", "0.5 150/200 false", "1.0 200/200 true", "done"), heard)
        assertFalse(coordinator.isFollowing(edition))
    }

    @Test
    fun onlyTheFirstFailureIsReportedAsItWasRaised() {
        val coordinator = IssueDownloadCoordinator(context)
        coordinator.addListener(edition, listener)
        coordinator.addListener(other, listener)
        val events = IssueEventListener()

        // The second failure for other is not heard. The one that is heard prints the same as the
        // NoEntitlements value that was raised.
        events.issueOpenFailed(context, other, DownloadInfoException.NoEntitlements)
        events.issueOpenFailed(context, other, Exception("again"))
        idle()

        assertEquals(listOf("failed ${DownloadInfoException.NoEntitlements}"), heard)
        assertFalse(coordinator.isFollowing(other))
    }
}

/*
 * Checks that the heatmap collector emits one payload for each spread the reader leaves, in order,
 * and none for an ad spread. The test feeds visibility changes straight to the collector and
 * gathers what its payload flow emits through a collector coroutine. It then checks page labels,
 * viewports, view time and the JSON.
 */
package fi.selbenix.editions.reader.editions.analytics.heatmap

import androidx.compose.ui.unit.IntSize
import fi.selbenix.editions.reader.editions.EditionPageFilePaths
import fi.selbenix.editions.reader.editions.EditionsAd
import fi.selbenix.editions.reader.editions.EditionsSpreadModel
import fi.selbenix.editions.reader.editions.Page
import fi.selbenix.editions.reader.model.IssueFileSource
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.io.File
import java.util.UUID

/**
 * J7 heatmap: what each spread showed is sent when the reader leaves it; ad spreads send nothing.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class EditionsHeatmapCollectorTest {
    /**
     * A page of 600 x 900 with a fresh id, so each page in the test is distinct.
     */
    private fun page(number: Int) = Page(
        UUID.randomUUID(), number, null, null, "p$number", IntSize(600, 900), IntSize(600, 900),
        EditionPageFilePaths(IssueFileSource(File(".")), "t", "m", "b", "x"), false, null, null,
    )

    /**
     * The visible part starts at x and runs to the page's right edge (width 1 - x); x = 0.5 leaves
     * the right half.
     */
    private fun visible(page: Page, x: Float) = PageVisibilityInfo(page, NormalizedRect(x, 0f, 1f - x, 1f), 1f)

    @Test
    fun eachSpreadIsSentWhenLeftAndAdSpreadsAreLeftOut() {
        // The unconfined dispatcher runs the collecting coroutine at once in the caller's thread,
        // so emissions land in payloads before the asserts.
        val scope = CoroutineScope(Dispatchers.Unconfined)
        val collector = EditionsHeatmapCollector("session", "ABC-DEF", scope)
        val payloads = mutableListOf<EditionsHeatmapPayload>()
        // The flow is collected before any change is fed, so no payload is missed.
        scope.launch { collector.heatmapPayloadFlow.collect { payloads += it } }

        val cover = page(1)
        val (left, right) = page(2) to page(3)
        val coverSpread = EditionsSpreadModel.Cover(cover.id)
        val spread = EditionsSpreadModel.Spread(left.id, right.id)
        val ad = EditionsSpreadModel.Ad(EditionsAd.Static("ad", java.io.File("ads"), null))

        // The sleep gives each spread a measurable time on screen; the cover's view time is
        // checked against 250 ms below.
        fun show(change: SpreadVisibilityChange) {
            collector.visibilityDidChange(change)
            Thread.sleep(300)
        }
        show(SpreadVisibilityChange(coverSpread, "1", visible(cover, 0.25f), null, 1080, 1920))
        show(SpreadVisibilityChange(spread, "2-3", visible(left, 0f), visible(right, 0.5f), 1080, 1920))
        // Showing the ad leaves the spread (sending "2-3"), and ending the session leaves the ad,
        // which sends nothing.
        show(SpreadVisibilityChange(ad, "", null, null, 1080, 1920))
        collector.endSession()
        scope.cancel()

        // Two payloads, not three: the ad spread is left out.
        assertEquals(listOf("1", "2-3"), payloads.map { it.pages })
        val coverEntry = payloads[0].rectDataEntries.single()
        assertEquals(1, coverEntry.leftPageViewport!!.pageNumber)
        assertEquals(null, coverEntry.rightPageViewport)
        assertTrue(coverEntry.viewTime >= 250)
        // The right page's rect keeps the x given for it, 0.5.
        assertEquals(0.5f, payloads[1].rectDataEntries.single().rightPageViewport!!.normalizedRect.x)
        // The id passed as "ABC-DEF" appears in lower case under "e".
        assertTrue(payloads[0].toJson().contains("\"e\":\"abc-def\""))
    }
}

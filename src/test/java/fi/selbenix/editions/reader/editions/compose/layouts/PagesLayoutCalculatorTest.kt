package fi.selbenix.editions.reader.editions.compose.layouts

import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.unit.IntSize
import fi.selbenix.editions.reader.editions.fourPageEditionModel
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class PagesLayoutCalculatorTest {
    private val model = fourPageEditionModel()
    private val pages = model.edition.pages

    @Test
    fun portraitShowsOnePageAtATimeAndLandscapeWholeSpreads() {
        val portrait = calculateAttributes(IntSize(1000, 1500), 16, model)
        assertEquals(Rect(0f, 0f, 1000f, 1500f), portrait[0].rect)
        // The spread starts after the cover and the spacing, and snaps to each of its pages.
        assertEquals(Rect(1016f, 0f, 3016f, 1500f), portrait[1].rect)
        assertEquals(listOf(1016f, 2016f), portrait[1].snappingPoints)
        assertEquals(Rect(1000f, 0f, 2000f, 1500f), portrait[1].rightItemRect)
        assertEquals(listOf(pages[1].id, pages[2].id), portrait[1].ids)
        assertEquals(3032f, portrait[2].rect.left)

        val landscape = calculateAttributes(IntSize(2000, 1500), 16, model)
        // The cover sits in the right half, where a spread's right page would be.
        assertEquals(Rect(1000f, 0f, 2000f, 1500f), landscape[0].rect)
        assertEquals(Rect(2016f, 0f, 4016f, 1500f), landscape[1].rect)
        assertEquals(listOf(2016f), landscape[1].snappingPoints)

        // A zoomed spread grows and moves to the zoom's vertical position.
        val zoomed = calculateAttributes(IntSize(2000, 1500), 16, model, AppliedZoom(1, 2f, -300f))
        assertEquals(Rect(2016f, -300f, 4016f + 2000f, 2700f), zoomed[1].rect)
        assertEquals(2f, zoomed[1].zoom)
    }

    @Test
    fun aZoomedSpreadInPortraitSnapsToItsZoomedRightPage() {
        val zoomed = calculateAttributes(IntSize(1000, 1500), 16, model, AppliedZoom(1, 2f, -300f))
        // The right page starts after the left page at twice its width.
        assertEquals(listOf(1016f, 3016f), zoomed[1].snappingPoints)
    }
}


/*
 * Covers the tile grid's page-size cap, the tile keys and rects covering a region, and a tier
 * holding one page's tiles. The asserts show 512-pixel tiles clipped at the page edge and a cap of
 * 8192 on the larger side. In the tier, a page-size change moves the complete set to a superseded
 * set. That set is dropped once the new set is complete, and tiles of a stale size are ignored.
 */
package fi.selbenix.editions.reader.editions.rendering

import androidx.compose.ui.unit.IntRect
import androidx.compose.ui.unit.IntSize
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class TileGridTest {
    @Test
    fun cappedPageSizeKeepsAspectRatioWithinTheCap() {
        // 16384 is twice the cap, so both sides halve: 8192 x 2048.
        assertEquals(IntSize(8192, 2048), TileGrid.cappedPageSize(IntSize(16384, 4096)))
        // Small pages are not enlarged, a thin page keeps one pixel, a degenerate size gives zero.
        assertEquals(IntSize(1000, 500), TileGrid.cappedPageSize(IntSize(1000, 500)))
        // 1/12.2 of a pixel would round to zero; the height is kept at 1.
        assertEquals(IntSize(8192, 1), TileGrid.cappedPageSize(IntSize(100000, 1)))
        assertEquals(IntSize.Zero, TileGrid.cappedPageSize(IntSize(0, 500)))
    }

    @Test
    fun tilesCoveringClampsToThePageAndTreatsEdgesAsExclusive() {
        val page = IntSize(1000, 1000)
        // Clamped to 0..1000, x spans columns 0 (0-511) and 1 (512-1023); the bottom edge 512 is
        // exclusive, so only row 0.
        assertEquals(
            setOf(TileKey(0, 0), TileKey(1, 0)),
            TileGrid.tilesCovering(IntRect(-50, 0, 1024, 512), page),
        )
        // A rect starting on the page's right edge covers nothing.
        assertEquals(emptySet<TileKey>(), TileGrid.tilesCovering(IntRect(1000, 0, 2000, 100), page))
        // The last column is clipped to the page edge.
        assertEquals(IntRect(512, 512, 1000, 1000), TileGrid.tileRect(TileKey(1, 1), page))
    }

    @Test
    fun tierDropsLateTilesAndSupersededOnceCovered() {
        // The tier takes the page size first, then the keys it requires, then tiles tagged with
        // the size they were rendered for.
        val tier = PageTileTier<String>()
        tier.setPageSize(IntSize(1000, 1000))
        tier.required = setOf(TileKey(0, 0), TileKey(1, 0))
        tier.add(TileKey(0, 0), IntSize(1000, 1000), "a")
        tier.add(TileKey(1, 0), IntSize(1000, 1000), "b")
        assertTrue(tier.isCurrentComplete)

        // A new size retires the complete set; a late tile of the old size is ignored.
        tier.setPageSize(IntSize(2000, 2000))
        tier.required = setOf(TileKey(0, 0))
        tier.add(TileKey(0, 0), IntSize(1000, 1000), "late")
        assertEquals(setOf(TileKey(0, 0)), tier.missingTiles)
        // Both tiles of the 1000 x 1000 set stay superseded while the new one is incomplete.
        assertEquals(2, tier.superseded.tiles.size)

        // The one required tile at the current size completes the set and clears the superseded
        // one.
        tier.add(TileKey(0, 0), IntSize(2000, 2000), "c")
        assertTrue(tier.missingTiles.isEmpty())
        assertTrue(tier.superseded.isEmpty)
        assertFalse(tier.current.isEmpty)
    }
}

package fi.selbenix.editions.reader.editions.rendering

import kotlin.math.floor
import kotlin.math.max
import kotlin.math.min
import androidx.compose.ui.unit.IntRect
import androidx.compose.ui.unit.IntSize

/**
 * Maps rects in page bitmap pixel coordinates to a grid of fixed-size square tiles.
 */
internal object TileGrid {
    /** Default maximum edge length, in pixels, of a rendered page. */
    const val MAXIMUM_PAGE_DIMENSION = 8192

    /** Edge length, in pixels, of a square tile. */
    const val TILE_SIZE_IN_PIXELS = 512

    /**
     * Scales [pageSize] down, keeping its aspect ratio, so neither edge exceeds [maxDimension]; a size with
     * a non-positive edge gives zero.
     */
    fun cappedPageSize(pageSize: IntSize, maxDimension: Int = MAXIMUM_PAGE_DIMENSION): IntSize {
        val width = pageSize.width
        val height = pageSize.height
        if (width <= 0 || height <= 0) return IntSize.Zero
        // Example: 16384x4096 with a cap of 8192 gives scale 0.5, so 8192x2048. Scale never
        // exceeds 1, so small pages are not enlarged.
        val scale = min(1f, min(maxDimension.toFloat() / width.toFloat(), maxDimension.toFloat() / height.toFloat()))
        // Flooring keeps each edge within the cap. The minimum of 1 stops a very thin page, such
        // as 100000x1 at scale 0.08, from collapsing to zero.
        val cappedWidth = maxOf(1, floor(width.toFloat() * scale).toInt())
        val cappedHeight = maxOf(1, floor(height.toFloat() * scale).toInt())
        return IntSize(cappedWidth, cappedHeight)
    }

    /** The rect, in natural bitmap coordinates, of [key] for a rendering of [pageSize]. */
    fun tileRect(key: TileKey, pageSize: IntSize): IntRect {
        val left = key.column * TILE_SIZE_IN_PIXELS
        val top = key.row * TILE_SIZE_IN_PIXELS
        // Edge tiles are clipped to the page, so column 1 of a 1000-pixel-wide page spans 512 to
        // 1000.
        val right = minOf(left + TILE_SIZE_IN_PIXELS, pageSize.width)
        val bottom = minOf(top + TILE_SIZE_IN_PIXELS, pageSize.height)
        return IntRect(left, top, right, bottom)
    }

    /** The set of tiles whose rect intersects [intersection] (a rect in natural bitmap coordinates) for a rendering of [pageSize]. */
    fun tilesCovering(intersection: IntRect, pageSize: IntSize): Set<TileKey> {
        // Clamping to the page first means a rect partly off the page maps only to existing tiles.
        // An empty or fully off-page rect gives no tiles.
        val left = max(0, intersection.left)
        val top = max(0, intersection.top)
        val right = min(pageSize.width, intersection.right)
        val bottom = min(pageSize.height, intersection.bottom)
        if (left >= right || top >= bottom) return emptySet()

        val firstColumn = left / TILE_SIZE_IN_PIXELS
        // `right` and `bottom` are exclusive, hence the -1. A rect ending at 1024 covers columns 0
        // and 1, not column 2.
        val lastColumn = (right - 1) / TILE_SIZE_IN_PIXELS
        val firstRow = top / TILE_SIZE_IN_PIXELS
        val lastRow = (bottom - 1) / TILE_SIZE_IN_PIXELS

        return buildSet((lastColumn - firstColumn + 1) * (lastRow - firstRow + 1)) {
            for (row in firstRow..lastRow) {
                for (column in firstColumn..lastColumn) {
                    add(TileKey(column, row))
                }
            }
        }
    }
}

/*
 * Serves page bitmaps, thumbnails and tiled page renderings by looking in EditionsReaderImageCache
 * first and asking EditionsReaderImageRenderer only on a miss, storing each non-null result back
 * under the page id and size. Tiled requests are diffed against the cached tile set, so only newly
 * requested rectangles are rendered and ones no longer requested are dropped. Each page has a
 * native tile context, and its disposal is counted against in-flight tile renders, so a dispose
 * requested mid-render runs when the last render for that page finishes. A per-page lock
 * serializes tile rendering and disposal for the same page while other pages proceed in parallel.
 */
package fi.selbenix.editions.reader.editions.rendering

import android.graphics.Bitmap
import android.graphics.Rect
import fi.selbenix.common.IntSize
import fi.selbenix.common.utils.RichieErrorReporting
import fi.selbenix.editions.reader.editions.Page
import fi.selbenix.editions.reader.rendering.Tile
import fi.selbenix.editions.reader.rendering.TiledBitmap
import java.util.UUID
import java.util.concurrent.locks.ReentrantLock

class EditionsReaderImageProvider(
    val displayDpiScale: Float,
) {
    /**
     * Per-page render bookkeeping, read and changed only while holding the tileContextLifecycle
     * monitor; inFlight counts unfinished tile renders and disposeRequested marks a deferred
     * dispose.
     */
    data class TileContextLifecycle(
        var inFlight: Int = 0,
        var disposeRequested: Boolean = false,
    )

    val cache = EditionsReaderImageCache()
    val renderer = EditionsReaderImageRenderer()
    /**
     * An entry exists only while a page has renders in flight or a pending dispose; it is removed
     * once the count drops to zero.
     */
    private val tileContextLifecycle = mutableMapOf<UUID, TileContextLifecycle>()
    private val pageRenderLocks = mutableMapOf<UUID, ReentrantLock>()

    fun purgeCache() {
        cache.clear()
    }

    fun disposeTileRenderingContext(page: Page) {
        requestDisposeTileContext(page.id)
    }

    /**
     * A null render result is not cached, so the next call for the same page and size tries to
     * render again.
     */
    fun requestImage(page: Page, size: IntSize): Bitmap? {
        val cachedImage = cache.getImage(EditionsReaderImageKey(page.id, size))
        return if (cachedImage == null) {
            val image = renderer.renderImage(page.paths, size, displayDpiScale)
            if (image != null) {
                cache.setImage(EditionsReaderImageKey(page.id, size), image)
                image
            } else null
        } else cachedImage
    }

    /**
     * Pages with a zero or negative dimension produce no grid and return null without touching the
     * cache.
     */
    fun requestTiledImage(page: Page, size: IntSize): PageBitmap.TiledImage? {
        val tiles = buildAllTileRects(size)
        return if (tiles.isEmpty()) {
            null
        } else requestTiles(page, tiles, size)
    }

    fun requestTiles(page: Page, tiles: List<Rect>, size: IntSize): PageBitmap.TiledImage? {
        val cachedTiledBitmap = cache.getTiledImage(EditionsReaderImageKey(page.id, size))
        return if (cachedTiledBitmap == null) {
            val allTiles = renderTilesForPage(page, size, tiles) ?: return null
            val tiledImage = PageBitmap.TiledImage(TiledBitmap(allTiles, size.width, size.height))
            cache.setTiledImage(EditionsReaderImageKey(page.id, size), tiledImage)
            tiledImage
        } else {
            val cachedTileRects = cachedTiledBitmap.tiledBitmap.rects.toSet()
            val requestedTileRects = tiles.toSet()
            if (cachedTileRects == requestedTileRects) {
                cachedTiledBitmap
            } else {
                // Example: cached {A,B,C} and requested {B,C,D} give new {D} and obsolete {A}, so
                // only D is rendered and A is dropped.
                val newTileRects = requestedTileRects - cachedTileRects
                val obsoleteTileRects = cachedTileRects - requestedTileRects
                // Only removals: the cached tiles are filtered and stored again without rendering
                // anything.
                if (newTileRects.isEmpty()) {
                    val compactedTiles = cachedTiledBitmap.tiledBitmap.tiles.filterNot {
                        it.rect in obsoleteTileRects
                    }
                    val tiledImage = PageBitmap.TiledImage(TiledBitmap(compactedTiles, size.width, size.height))
                    cache.setTiledImage(EditionsReaderImageKey(page.id, size), tiledImage)
                    tiledImage
                } else {
                    val newTiles = renderTilesForPage(page, size, newTileRects.toList())
                    if (newTiles != null) {
                        val cachedTiles = cachedTiledBitmap.tiledBitmap.tiles.filterNot {
                            it.rect in obsoleteTileRects
                        }
                        // New tiles come first in the merged list, followed by the surviving
                        // cached tiles.
                        val allTiles = newTiles + cachedTiles
                        val tiledBitmap = PageBitmap.TiledImage(
                            TiledBitmap(allTiles, size.width, size.height),
                        )
                        cache.setTiledImage(EditionsReaderImageKey(page.id, size), tiledBitmap)
                        tiledBitmap
                    } else {
                        // If rendering the new tiles fails, the old cached image is returned and
                        // the cache is left as it was, including the obsolete tiles.
                        cachedTiledBitmap
                    }
                }
            }
        }
    }

    fun evictTiledImage(page: Page, size: IntSize) {
        cache.removeImage(EditionsReaderImageKey(page.id, size))
    }

    fun requestThumbnail(page: Page): Bitmap? {
        val cachedThumbnail = cache.getThumbnail(page.id)
        return if (cachedThumbnail == null) {
            val thumbnail = renderer.renderThumbnail(page.paths)
            if (thumbnail != null) {
                cache.setThumbnail(page.id, thumbnail)
                thumbnail
            } else null
        } else cachedThumbnail
    }

    /**
     * Counting the render in flight wraps the page lock, so a dispose requested while this call
     * waits for the lock is still deferred until it finishes.
     */
    private fun renderTilesForPage(page: Page, size: IntSize, tiles: List<Rect>): List<Tile>? =
        withRenderTileContext(page.id) {
            withPageRenderLock(page.id) {
                renderer.renderTiles(
                    page.id.toString(),
                    page.paths,
                    size,
                    displayDpiScale,
                    tiles,
                )
            }
        }

    private fun requestDisposeTileContext(pageId: UUID) {
        val disposeNow: Boolean
        val inFlight: Int
        // Only the decision is made under the monitor; disposal happens outside it so that waiting
        // for the page lock does not block other pages' bookkeeping.
        synchronized(tileContextLifecycle) {
            val state = tileContextLifecycle[pageId]
            if (state == null || state.inFlight == 0) {
                tileContextLifecycle.remove(pageId)
                disposeNow = true
                inFlight = 0
            } else {
                state.disposeRequested = true
                disposeNow = false
                inFlight = state.inFlight
            }
        }
        if (disposeNow) {
            withPageRenderLock(pageId) {
                renderer.disposeTilesContext(pageId.toString())
            }
        } else {
            RichieErrorReporting.addBreadcrumb(
                "Editions tile context: dispose deferred, page id: $pageId, " +
                    "in flight: $inFlight",
            )
        }
    }

    private inline fun <T> withRenderTileContext(
        pageId: UUID,
        render: () -> T,
    ): T {
        markTileRenderStart(pageId)
        return try {
            render()
        } finally {
            markTileRenderEnd(pageId)
        }
    }

    private fun markTileRenderStart(pageId: UUID) {
        synchronized(tileContextLifecycle) {
            // Starting a render cancels any pending dispose request, so a page that is rendered
            // again keeps its context.
            val state = tileContextLifecycle.getOrPut(pageId) { TileContextLifecycle() }
            state.inFlight++
            state.disposeRequested = false
        }
    }

    private fun markTileRenderEnd(pageId: UUID) {
        val shouldDispose: Boolean
        synchronized(tileContextLifecycle) {
            val state = tileContextLifecycle[pageId] ?: return
            // Clamped so an unmatched end call cannot drive the count below zero.
            state.inFlight = (state.inFlight - 1).coerceAtLeast(0)
            // The entry is removed whenever the count reaches zero, but the deferred dispose runs
            // only if one was requested while renders were still running.
            if (state.inFlight == 0 && state.disposeRequested) {
                tileContextLifecycle.remove(pageId)
                shouldDispose = true
            } else {
                shouldDispose = false
                if (state.inFlight == 0) {
                    tileContextLifecycle.remove(pageId)
                }
            }
        }
        if (shouldDispose) {
            RichieErrorReporting.addBreadcrumb(
                "Editions tile context: running deferred dispose, page id: $pageId",
            )
            withPageRenderLock(pageId) {
                renderer.disposeTilesContext(pageId.toString())
            }
        }
    }

    private fun <T> withPageRenderLock(
        pageId: UUID,
        block: () -> T,
    ): T {
        // Lookup and creation of the lock happen under the map monitor, but the lock is held
        // outside it, so only callers for the same page wait on each other.
        val lock = synchronized(pageRenderLocks) {
            pageRenderLocks.getOrPut(pageId) { ReentrantLock() }
        }
        lock.lock()
        return try {
            block()
        } finally {
            lock.unlock()
        }
    }

    private companion object {
        private const val TILE_GRID_SIZE = 8

        // Splits the page into a TILE_GRID_SIZE x TILE_GRID_SIZE grid, skipping empty cells.
        private fun buildAllTileRects(size: IntSize): List<Rect> {
            if (size.width <= 0 || size.height <= 0) {
                return emptyList()
            }
            return buildList {
                repeat(TILE_GRID_SIZE) { row ->
                    repeat(TILE_GRID_SIZE) { col ->
                        val left = size.width * col / TILE_GRID_SIZE
                        val top = size.height * row / TILE_GRID_SIZE
                        val right = size.width * (col + 1) / TILE_GRID_SIZE
                        val bottom = size.height * (row + 1) / TILE_GRID_SIZE
                        // Neighbouring cells share their edges, so the kept rects tile the page
                        // without gaps or overlap.
                        if (left < right && top < bottom) {
                            add(Rect(left, top, right, bottom))
                        }
                    }
                }
            }
        }
    }
}

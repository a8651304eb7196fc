package fi.selbenix.editions.reader.editions.rendering

import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.unit.IntSize

/**
 * One resolution tier of the tile cache for a single page: the `current` tiles at the current
 * [TileSet.pageSize] plus a `superseded` set kept from the previous size. Enforces the per-tier
 * invariants: a tile is tracked only when its size matches `current.pageSize` and its key is in
 * `required`; `superseded` empties once `current` fully covers `required`.
 */
internal class PageTileTier<T> {
    private val currentState = mutableStateOf(TileSet<T>())
    private val supersededState = mutableStateOf(TileSet<T>())

    var current: TileSet<T>
        get() = currentState.value
        private set(value) {
            currentState.value = value
        }

    var superseded: TileSet<T>
        get() = supersededState.value
        private set(value) {
            supersededState.value = value
        }

    private var requiredSet: Set<TileKey> = emptySet()

    var required: Set<TileKey>
        get() = requiredSet
        set(value) {
            requiredSet = value
            // Tiles no longer required are dropped; `current` may then cover `required`, so `superseded` can go.
            if (current.tiles.keys.any { it !in value }) {
                current = TileSet(
                    current.pageSize,
                    current.tiles.filterKeys { it in value },
                )
            }
            discardSupersededIfCovered()
        }

    /**
     * Empty once `current` covers `required`, and always empty right after `setPageSize` or
     * `reset` clear `required`.
     */
    val missingTiles: Set<TileKey> get() = requiredSet - current.tiles.keys

    val pageSize: IntSize get() = current.pageSize

    private fun discardSupersededIfCovered() {
        if (!superseded.isEmpty && isCurrentComplete) {
            superseded = TileSet()
        }
    }

    /**
     * Tiles rendered for another size, or no longer required, are dropped, so a late render for an
     * old size never enters `current`.
     */
    fun add(key: TileKey, pageSize: IntSize, bitmap: T) {
        if (pageSize != current.pageSize) return
        if (key !in requiredSet) return
        current = TileSet(current.pageSize, current.tiles + (key to bitmap))
        discardSupersededIfCovered()
    }

    fun addAll(tiles: TileSet<T>) {
        if (tiles.pageSize != current.pageSize) return
        // Only still-required tiles are merged; a batch with none of them leaves `current`
        // untouched.
        val filtered = tiles.tiles.filterKeys { it in requiredSet }
        if (filtered.isEmpty()) return
        current = TileSet(current.pageSize, current.tiles + filtered)
        discardSupersededIfCovered()
    }

    fun discardSuperseded() {
        superseded = TileSet()
    }

    /**
     * An empty `current` is never complete, even when `required` is empty, so an empty tier never
     * discards `superseded`.
     */
    val isCurrentComplete: Boolean
        get() = !current.isEmpty && current.covers(requiredSet)

    /**
     * Unlike `setPageSize`, this also drops `superseded` and returns the page size to zero.
     */
    fun reset() {
        requiredSet = emptySet()
        superseded = TileSet()
        current = TileSet()
    }

    fun setPageSize(size: IntSize) {
        if (size == current.pageSize) return
        // Retire `current` one extra step, unless `superseded` still holds an older, fuller composite.
        // `required` was laid out for the old size, so it is cleared.
        if (isCurrentComplete || superseded.isEmpty) {
            superseded = if (!current.isEmpty) current else TileSet()
        }
        requiredSet = emptySet()
        current = TileSet(pageSize = size)
    }
}

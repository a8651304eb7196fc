package fi.selbenix.editions.reader.editions.rendering

import androidx.compose.ui.unit.IntSize

/** The tiles currently available for composition and which rendering they belong to. */
internal data class TileSet<T>(
    val pageSize: IntSize = IntSize.Zero,
    val tiles: Map<TileKey, T> = emptyMap(),
) {
    /**
     * True for an empty key set, even when `tiles` is empty.
     */
    fun covers(keys: Set<TileKey>): Boolean = tiles.keys.containsAll(keys)
    val isEmpty: Boolean get() = tiles.isEmpty()
}

package fi.selbenix.editions.reader.editions.rendering

import unnamed.si5

/** The tiles currently available for composition and which rendering they belong to. */
internal data class TileSet<T>(
    val pageSize: si5 = si5(0L),
    val tiles: Map<TileKey, T> = emptyMap(),
) {
    /**
     * True for an empty key set, even when `tiles` is empty.
     */
    fun covers(keys: Set<TileKey>): Boolean = tiles.keys.containsAll(keys)
    val isEmpty: Boolean get() = tiles.isEmpty()
}

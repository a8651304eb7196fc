package fi.selbenix.editions.reader.editions.rendering

/** Identifies one tile of a page's rendered grid. */
internal data class TileKey(val column: Int, val row: Int)

package fi.selbenix.editions.reader.crosswords

import fi.selbenix.common.IntSize

/**
 * Holds only the grid size, as fi.selbenix.common.IntSize rather than Compose's.
 */
data class SudokuModel(val size: IntSize)

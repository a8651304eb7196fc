package fi.selbenix.maggio.library.n3k

/**
 * A sized item with the row and the first column it takes. A sticky item has no row: it is shown
 * in its slot, outside the rows.
 */
data class ColumnPositionedItem(
    val item: SizedItem,
    val row: Int?,
    val column: Int,
    val columnSpan: Int,
) {
    val displayItem: DisplayItem
        get() = item.displayItem!!
}

/**
 * Puts sized items into rows of the screen's columns, in order. An item starts a new row when it
 * is first in its group or does not fit beside the items before it; the items of one carousel
 * stay in a single row, however many they are.
 */
class ColumnPositionCalculator internal constructor(private val screenLayouter: ScreenLayouter) {
    fun position(items: List<SizedItem>): List<ColumnPositionedItem> {
        val columns = screenLayouter.numberOfColumns
        var pick: ColumnPick? = null
        var row = -1
        var previous: SizedItem? = null
        return items.map { item ->
            val styling = item.displayItem as? DisplayItem.Styling
            // Zero or a negative span means every column, as in availableWidth.
            val span = (styling?.columnSpan ?: 1).let { if (it <= 0) columns else minOf(it, columns) }
            if (styling?.sticky != null) {
                return@map ColumnPositionedItem(item, null, 0, span)
            }
            val last = pick
            val next = when {
                last == null -> ColumnPick.starting
                item.isInsideCarousel && previous?.isInsideCarousel == true && !item.isFirstInGroup ->
                    ColumnPick(last.index + 1, newRow = false)
                item.isFirstInGroup || last.index + 1 + span > columns -> ColumnPick.starting
                else -> ColumnPick(last.index + 1, newRow = false)
            }
            if (next.newRow) row += 1
            // A wide item takes the columns up to its span; the next item starts after them.
            pick = ColumnPick(next.index + span - 1, next.newRow)
            previous = item
            ColumnPositionedItem(item, row, next.index, span)
        }
    }
}

package fi.selbenix.maggio.library.n4k

class News4000ItemFrames(
    private val nodeFrames: List<News4000Rect>,
    private val nodeContentHeight: Double
) {
    private val rows = rows(nodeFrames)
    private var rowDeltas = MutableList(rows.size) { 0.0 }

    // / Corrected node frames.
    var frames = nodeFrames
        private set

    // / Corrected content height.
    var contentHeight = nodeContentHeight

        private set

    // / Updates the frames with the presumed item heights.
    //
    // / - Parameters:
    // /   - itemSizes: item heights if known. If not known the node frame height is used instead.
    // /   - topItemsHeight: rows that end within this height from the top add their size change
    // /   to the returned correction.
    // / - Returns: size correction of the rows within `topItemsHeight`.
    fun update(
        itemSizes: List<Double>,
        topItemsHeight: Double
    ): Double {
        var correction = 0.0
        var y = 0.0
        val corrDeltas = mutableListOf<Double>()
        val corrFrames = nodeFrames.toMutableList()
        for ((i, row) in rows.withIndex()) {
            var maxHeight = Double.NEGATIVE_INFINITY
            var maxY = Double.NEGATIVE_INFINITY
            for (item in row) {
                val node = nodeFrames[item]
                val height = if (item in itemSizes.indices) itemSizes[item] else node.height
                maxY = maxOf(maxY, node.bottom)
                maxHeight = maxOf(maxHeight, node.y + height)
                // Shifted down by the growth of all rows above.
                corrFrames[item] = node.copy(y = node.y + y, height = height)
            }
            // Row growth, measured on unshifted frames: a node at y 100 with bottom 150 given
            // height 80 yields 180 minus 150, so 30.
            val corrDelta = maxHeight - maxY
            if (maxHeight + y <= topItemsHeight) {
                // Subtracting the delta from the previous call reports only the change since then,
                // so repeating the same sizes returns 0.
                correction += corrDelta - rowDeltas[i]
            }
            corrDeltas.add(corrDelta)
            y += corrDelta
        }
        frames = corrFrames
        rowDeltas = corrDeltas
        contentHeight = nodeContentHeight + y
        return correction
    }

    private companion object {
        // Groups frame indices, sorted by y, into rows of vertically overlapping frames.
        fun rows(frames: List<News4000Rect>): List<List<Int>> =
            frames.indices.sortedBy { frames[it].y }
                .fold(
                    mutableListOf<MutableList<Int>>() to Double.NEGATIVE_INFINITY
                ) { (rows, maxBottom), item ->
                    val frame = frames[item]
                    // Frames sorted by y join the current row while they start above its lowest
                    // bottom. A frame starting exactly there opens a new row.
                    if (rows.isNotEmpty() && frame.y < maxBottom) {
                        rows.last().add(item)
                        rows to maxOf(maxBottom, frame.bottom)
                    } else {
                        rows.add(mutableListOf(item))
                        rows to frame.bottom
                    }
                }.first
    }
}

package fi.selbenix.editions.reader.reflow

/** The compiled page: the op list plus its page geometry. */
public data class ReflowLayoutResult(
    val ops: List<ReflowDrawOp>,
    val height: Double,
    /** Boxes of the page's blocks. */
    val blockBoxes: List<ReflowBlockBox>,
    /** Block id to (word offset to rectangle). */
    val wordBoxes: Map<String, Map<Int, ReflowRect>>,
)

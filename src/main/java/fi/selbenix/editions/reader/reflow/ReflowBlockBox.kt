/*
 * Holds a block id with its vertical span, main frame and any satellite frames.
 */
package fi.selbenix.editions.reader.reflow

data class ReflowBlockBox(
    val id: String,
    val y0: Double,
    val y1: Double,
    val frame: ReflowRect,
    val satelliteFrames: List<ReflowRect> = emptyList(),
)

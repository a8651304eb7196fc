/*
 * Holds a shape as a path of move, line, quadratic-curve and close commands and tests whether a
 * point lies inside it. contains flattens the path through polygons, which turns each curve into
 * four segments and drops rings of fewer than three points, then counts edge crossings across all
 * rings with one even-odd flag.
 */
package fi.selbenix.editions.reader.reflow

data class ReflowOutline(val elements: List<Element>) {
    sealed interface Element {
        data class Move(val point: ReflowPoint) : Element
        data class Line(val point: ReflowPoint) : Element
        data class Quad(val control: ReflowPoint, val end: ReflowPoint) : Element
        data object Close : Element
    }

    // Even-odd ray casting test over the flattened polygons.
    fun contains(x: Double, y: Double): Boolean {
        // The flag is shared by all rings, so overlapping rings cancel and an inner ring forms a
        // hole.
        var inside = false
        for (polygon in polygons()) {
            var index = 0
            while (index < polygon.size) {
                val a = polygon[index]
                val b = polygon[(index + 1) % polygon.size]
                // The edge must straddle the line through y, so its y values differ and the
                // division is safe; e.g. square (0,0),(2,0),(2,2),(0,2) with point (1,1) is
                // crossed only by the x=2 edge, one toggle, inside.
                if ((a.y > y) != (b.y > y) && x < a.x + ((y - a.y) / (b.y - a.y)) * (b.x - a.x)) {
                    inside = !inside
                }
                index++
            }
        }
        return inside
    }

    fun scaled(factor: Double): ReflowOutline = ReflowOutline(
        elements.map { element ->
            when (element) {
                is Element.Move -> Element.Move(element.point.scaled(factor))
                is Element.Line -> Element.Line(element.point.scaled(factor))
                is Element.Quad -> Element.Quad(element.control.scaled(factor), element.end.scaled(factor))
                Element.Close -> Element.Close
            }
        }
    )

    private fun polygons(): List<List<ReflowPoint>> {
        val polygons = mutableListOf<List<ReflowPoint>>()
        var current = mutableListOf<ReflowPoint>()
        for (element in elements) {
            when (element) {
                is Element.Move -> {
                    // A new Move ends the previous ring, which is kept only with at least three
                    // points.
                    if (current.size >= 3) polygons += current
                    current = mutableListOf(element.point)
                }
                is Element.Line -> current += element.point
                is Element.Quad -> {
                    // Flatten the quadratic curve into CURVE_STEPS line segments.
                    val start = current.lastOrNull() ?: element.end
                    // t runs 0.25 to 1; t=0 is skipped because the start point is already in the
                    // ring, and t=1 lands exactly on end.
                    for (step in 1..CURVE_STEPS) {
                        val t = step.toDouble() / CURVE_STEPS
                        val inverse = 1.0 - t
                        current += ReflowPoint(
                            x = inverse * inverse * start.x +
                                2 * inverse * t * element.control.x +
                                t * t * element.end.x,
                            y = inverse * inverse * start.y +
                                2 * inverse * t * element.control.y +
                                t * t * element.end.y,
                        )
                    }
                }
                Element.Close -> {
                    if (current.size >= 3) polygons += current
                    current = mutableListOf()
                }
            }
        }
        if (current.size >= 3) polygons += current
        return polygons
    }

    private companion object {
        const val CURVE_STEPS = 4
    }
}

private fun ReflowPoint.scaled(factor: Double): ReflowPoint =
    ReflowPoint(x * factor, y * factor)

/*
 * Turns each article's rectangles on each page into one rounded outline path per article, and
 * holds the results by page label. The build starts as soon as the cache is constructed, on the
 * given scope and context. load waits for the build and publishes the map, and after that outlines
 * answers lookups. Each article's rectangles are unioned into horizontal bands and gaps are filled
 * by morphological closing. The band boundary is then traced into rings, small rings and holes are
 * dropped, and corners are rounded, all in a width-normalised space that is scaled back to screen
 * units at the end.
 */
package fi.selbenix.editions.reader.reflow

import fi.selbenix.common.CoroutineContexts
import fi.selbenix.common.Log
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlin.coroutines.CoroutineContext
import kotlin.math.abs
import kotlin.math.hypot
import kotlin.math.max
import kotlin.math.min

/**
 * Builds the article outlines of every page in the background and caches them by page label.
 */
class EditionsReflowOutlineCache(
    pages: List<Page>,
    referenceWidth: Double,
    scope: CoroutineScope,
    context: CoroutineContext = CoroutineContexts.cpuPool,
) {
    /**
     * screenWidth is the width the rectangles are measured in, and pointWidth is the width the
     * point-based constants refer to; build skips the page unless both are positive.
     */
    data class Page(
        val label: String,
        val screenWidth: Double,
        val pointWidth: Double,
        val articles: List<Article>,
    )

    data class Article(val id: String, val rects: List<ReflowRect>)

    /**
     * Stays null until load stores the finished build; outlines reads it without locking, and the
     * volatile write makes the map visible to other threads.
     */
    @Volatile
    private var outlinesByLabel: Map<String, Map<String, ReflowOutline>>? = null

    // Outlines by page label, paired with the build time in milliseconds.
    private val build: Deferred<Pair<Map<String, Map<String, ReflowOutline>>, Long>> = scope.async(context) {
        // Runs eagerly when the cache is constructed, not on the first load; the elapsed
        // nanoseconds are cut to whole milliseconds by integer division.
        val startNanos = System.nanoTime()
        val outlines = Companion.build(pages, referenceWidth)
        outlines to (System.nanoTime() - startNanos) / 1_000_000L
    }

    /**
     * Suspends until the build finishes, and await rethrows any exception the build threw; once
     * the map is stored, later calls return at once.
     */
    suspend fun load() {
        if (outlinesByLabel != null) return
        val (outlines, elapsedMs) = build.await()
        outlinesByLabel = outlines
        Log.info("reflow: outlines built \u2014 ${outlines.values.sumOf { it.size }} outlines in $elapsedMs ms")
    }

    /**
     * Returns null before load completes and for labels with no built page, including pages
     * skipped for a non-positive width.
     */
    fun outlines(label: String): Map<String, ReflowOutline>? = outlinesByLabel?.get(label)

    companion object {
        // A repeated page label replaces the earlier page, and associate keeps the last article
        // for a repeated id.
        fun build(pages: List<Page>, referenceWidth: Double): Map<String, Map<String, ReflowOutline>> {
            val result = HashMap<String, Map<String, ReflowOutline>>()
            for (page in pages) {
                if (page.screenWidth <= 0.0 || page.pointWidth <= 0.0) continue
                // The page is mapped to referenceWidth so the fixed constants in regionPath mean
                // the same on every page; with referenceWidth 1000 and screenWidth 500,
                // screenScale is 2, a 10-wide rectangle becomes 20 wide, and the outline is scaled
                // by 1/2 back.
                val screenScale = referenceWidth / page.screenWidth
                // With referenceWidth 1000 and pointWidth 600, CLOSE_X_PT 30 becomes 50 reference
                // units.
                val pointScale = referenceWidth / page.pointWidth
                result[page.label] = page.articles.associate { article ->
                    article.id to regionPath(
                        rects = article.rects.map { ReflowRect(it.x * screenScale, it.y * screenScale, it.width * screenScale, it.height * screenScale) },
                        closeX = CLOSE_X_PT * pointScale,
                        closeY = CLOSE_Y_PT * pointScale,
                        flowY = FLOW_Y_PT * pointScale,
                        minHole = MIN_HOLE_SIDE_PT * pointScale,
                    ).scaled(1.0 / screenScale)
                }
            }
            return result
        }

        // closeX and closeY are the widest horizontal and vertical gaps to fill, flowY a second
        // vertical-only fill, and minHole the smallest bounding-box side a hole needs to stay; a
        // non-positive flowY or minHole turns that step off.
        fun regionPath(rects: List<ReflowRect>, closeX: Double, closeY: Double, flowY: Double, minHole: Double): ReflowOutline {
            // Padding by PAD on each side makes rectangles up to 2 * PAD apart overlap before
            // closing.
            val padded = rects.map { rect -> ReflowRect(rect.x - PAD, rect.y - PAD, rect.width + 2.0 * PAD, rect.height + 2.0 * PAD) }
            // close grows by its distances on both sides, so halving fills gaps up to closeX wide
            // and closeY tall.
            val inflated = close(bands(padded), closeX / 2.0, closeY / 2.0)
            val closed = if (flowY > 0.0) close(inflated, 0.0, flowY / 2.0) else inflated
            // Cleaned rings must keep three corners, a bounding box over MIN_POLYGON_SIDE_PT on
            // both sides and an area over MIN_POLYGON_AREA_PT, which removes slivers left by
            // tracing.
            val rings = trace(closed)
                .map(::cleaned)
                .filter { ring ->
                    ring.size >= 3 &&
                        min(ring.maxOf { it.x } - ring.minOf { it.x }, ring.maxOf { it.y } - ring.minOf { it.y }) > MIN_POLYGON_SIDE_PT &&
                        abs(signedArea(ring)) > MIN_POLYGON_AREA_PT
                }
            // The ring with the largest area sets which winding counts as filled; if no ring is
            // left, hole filtering is skipped.
            val outer = rings.maxByOrNull { abs(signedArea(it)) }
            // Rings wound opposite to the outer ring are holes; small holes are dropped.
            val kept = if (minHole <= 0.0 || outer == null) rings else {
                val outerClockwise = signedArea(outer) >= 0.0
                // A hole survives only if the smaller side of its bounding box is at least
                // minHole; with minHole 60, a 40 by 200 hole is dropped and its area becomes part
                // of the outline.
                rings.filter { ring ->
                    signedArea(ring) >= 0.0 == outerClockwise ||
                        min(ring.maxOf { it.x } - ring.minOf { it.x }, ring.maxOf { it.y } - ring.minOf { it.y }) >= minHole
                }
            }
            return rounded(kept, CORNER_RADIUS)
        }

        private const val PAD = 5.0
        private const val CORNER_RADIUS = 10.0
        private const val CLOSE_X_PT = 30.0
        private const val CLOSE_Y_PT = 56.0
        private const val FLOW_Y_PT = 150.0
        private const val MIN_HOLE_SIDE_PT = 60.0
        private const val EPSILON = 0.001
        private const val POINT_EPSILON = 0.01
        private const val MIN_POLYGON_SIDE_PT = 2.0
        private const val MIN_POLYGON_AREA_PT = 8.0

        // A horizontal strip from y0 to y1 with the x intervals covered inside it; bands produces
        // them with sorted, disjoint intervals.
        data class Band(val y0: Double, val y1: Double, val intervals: List<Pair<Double, Double>>)
        private data class Edge(val from: ReflowPoint, val to: ReflowPoint)

        private fun distance(a: ReflowPoint, b: ReflowPoint): Double = hypot(b.x - a.x, b.y - a.y)

        private fun towards(source: ReflowPoint, target: ReflowPoint, length: Double): ReflowPoint {
            val total = distance(source, target)
            return ReflowPoint(
                source.x + (target.x - source.x) / total * length,
                source.y + (target.y - source.y) / total * length,
            )
        }

        // Each ring starts at the midpoint of its closing edge and, at each corner, draws a line
        // to a point cornerRadius before the corner, then a quadratic curve with the corner as
        // control point to a point cornerRadius after it.
        private fun rounded(polygons: List<List<ReflowPoint>>, radius: Double): ReflowOutline {
            val elements = mutableListOf<ReflowOutline.Element>()
            for (polygon in polygons) {
                val count = polygon.size
                if (count < 3) continue
                val start = ReflowPoint((polygon.first().x + polygon.last().x) / 2.0, (polygon.first().y + polygon.last().y) / 2.0)
                elements += ReflowOutline.Element.Move(start)
                for (index in polygon.indices) {
                    val current = polygon[index]
                    val previous = polygon[(index - 1 + count) % count]
                    val next = polygon[(index + 1) % count]
                    // Half the shorter adjacent edge keeps neighbouring curves from overlapping:
                    // edges 8 and 40 give 4, and edges 40 and 50 give 20, capped to 10.
                    val cornerRadius = (min(distance(previous, current), distance(current, next)) / 2.0).coerceAtMost(radius).coerceAtLeast(0.1)
                    val inset = towards(current, previous, cornerRadius)
                    elements += ReflowOutline.Element.Line(inset)
                    val outset = towards(current, next, cornerRadius)
                    elements += ReflowOutline.Element.Quad(current, outset)
                }
                elements += ReflowOutline.Element.Close
            }
            return ReflowOutline(elements)
        }

        // Drops repeated points and points that lie on a straight line between their neighbours.
        private fun cleaned(ring: List<ReflowPoint>): List<ReflowPoint> {
            val compacted = mutableListOf<ReflowPoint>()
            for (point in ring) {
                val previous = compacted.lastOrNull()
                if (previous == null || !(abs(previous.x - point.x) < POINT_EPSILON && abs(previous.y - point.y) < POINT_EPSILON)) compacted += point
            }
            // Trailing copies of the first point are removed so the wrap-around neighbours below
            // are distinct points.
            while (compacted.size > 1 && abs(compacted.last().x - compacted.first().x) < POINT_EPSILON && abs(compacted.last().y - compacted.first().y) < POINT_EPSILON) {
                compacted.removeAt(compacted.lastIndex)
            }
            val count = compacted.size
            // Each point is tested against its compacted neighbours, not against kept points: in
            // (0,0), (5,0), (10,0), (10,10) the cross product at (5,0) is 0, so that point is
            // dropped.
            return (0 until count).filter { index ->
                val first = compacted[(index - 1 + count) % count]
                val second = compacted[index]
                val third = compacted[(index + 1) % count]
                val cross = (second.x - first.x) * (third.y - second.y) - (second.y - first.y) * (third.x - second.x)
                abs(cross) > POINT_EPSILON
            }.map(compacted::get)
        }

        // Shoelace formula: the sign gives the winding and the size the area, so the square (0,0),
        // (10,0), (10,10), (0,10) gives 100.
        private fun signedArea(ring: List<ReflowPoint>): Double =
            (0 until ring.size).sumOf { index ->
                val a = ring[index]
                val b = ring[(index + 1) % ring.size]
                a.x * b.y - a.y * b.x
            } / 2.0

        private fun rects(bands: List<Band>): List<ReflowRect> =
            bands.flatMap { band ->
                band.intervals.map { ReflowRect(it.first, band.y0, it.second - it.first, band.y1 - band.y0) }
            }

        // Each band piece grows by dx sideways and dy vertically, and bands unions the overlaps
        // again.
        private fun dilate(source: List<Band>, dx: Double, dy: Double): List<Band> =
            bands(rects(source).map { ReflowRect(it.x - dx, it.y - dy, it.width + 2.0 * dx, it.height + 2.0 * dy) })

        // Morphological closing: fills gaps narrower than twice the given distances.
        private fun close(source: List<Band>, dx: Double, dy: Double): List<Band> {
            if (source.isEmpty() || (dx <= 0.0 && dy <= 0.0)) return source
            val rects = rects(source)
            // The margins exceed what dilation adds, so background remains around the grown shape
            // on every side and the shrinking step also works at the outer border.
            val marginX = 2.0 * dx + 2.0
            val left = rects.minOf { it.x } - marginX
            val marginY = 2.0 * dy + 2.0
            val top = rects.minOf { it.y } - marginY
            val width = rects.maxOf { it.x + it.width } + marginX - left
            val frame = ReflowRect(left, top, width, rects.maxOf { it.y + it.height } + marginY - top)
            // Growing the shape, then growing its background and taking the complement, shrinks it
            // back by the same amount: bridged gaps stay filled and other edges return to their
            // place.
            return complement(dilate(complement(dilate(source, dx, dy), frame), dx, dy), frame)
        }

        // Needs sorted, disjoint intervals inside the frame; uncovered rows become full-width
        // bands, and fully covered bands yield nothing.
        private fun complement(source: List<Band>, frame: ReflowRect): List<Band> {
            val right = frame.x + frame.width
            val bottom = frame.y + frame.height
            val result = mutableListOf<Band>()
            var y = frame.y
            for (band in source.sortedBy { it.y0 }) {
                if (band.y0 > y + EPSILON) result += Band(y, band.y0, listOf(frame.x to right))
                val gaps = mutableListOf<Pair<Double, Double>>()
                var x = frame.x
                for (interval in band.intervals) {
                    if (interval.first > x + EPSILON) gaps += x to interval.first
                    x = max(x, interval.second)
                }
                if (x < right - EPSILON) gaps += x to right
                if (gaps.isNotEmpty()) result += Band(band.y0, band.y1, gaps)
                y = max(y, band.y1)
            }
            if (y < bottom - EPSILON) result += Band(y, bottom, listOf(frame.x to right))
            return result
        }

        // Sweep over y: each rectangle adds its interval at its top and removes it at its bottom,
        // and each slice between event heights unions the active intervals; (0,0,10,10) and
        // (5,5,10,10) give [0,5) over 0..10, [5,10) over 0..15 and [10,15) over 5..15.
        internal fun bands(rects: List<ReflowRect>): List<Band> {
            val events = HashMap<Double, MutableList<Pair<Pair<Double, Double>, Int>>>()
            for (rect in rects) {
                val interval = rect.x to rect.x + rect.width
                events.getOrPut(rect.y) { mutableListOf() } += interval to 1
                events.getOrPut(rect.y + rect.height) { mutableListOf() } += interval to -1
            }
            val ys = events.keys.sorted()
            // Counts equal intervals, so the end of one of two identical rectangles does not
            // remove the other.
            val state = HashMap<Pair<Double, Double>, Int>()
            val band = mutableListOf<Band>()
            for (index in 0 until ys.size - 1) {
                val y0 = ys[index]
                val y1 = ys[index + 1]
                for ((interval, delta) in events[y0] ?: emptyList()) {
                    val count = (state[interval] ?: 0) + delta
                    if (count == 0) state.remove(interval) else state[interval] = count
                }
                if (y1 - y0 <= EPSILON || state.isEmpty()) continue
                val merged = unionIntervals(state.keys.toList())
                val previous = band.lastOrNull()
                // Adjacent slices with equal intervals are merged into one band.
                if (previous != null && previous.y1 == y0 && previous.intervals == merged) band[band.lastIndex] = previous.copy(y1 = y1)
                else band += Band(y0, y1, merged)
            }
            return band
        }

        private fun unionIntervals(input: List<Pair<Double, Double>>): List<Pair<Double, Double>> {
            val sorted = input.sortedBy { it.first }
            val merged = mutableListOf<Pair<Double, Double>>()
            for (interval in sorted) {
                val previous = merged.lastOrNull()
                // Intervals that touch or lie within POINT_EPSILON of each other join into one.
                if (previous != null && interval.first <= previous.second + POINT_EPSILON) merged[merged.lastIndex] = previous.first to maxOf(previous.second, interval.second)
                else merged += interval
            }
            return merged
        }

        // Needs second sorted by start, as unionIntervals produces it.
        private fun subtract(first: List<Pair<Double, Double>>, second: List<Pair<Double, Double>>): List<Pair<Double, Double>> {
            val result = mutableListOf<Pair<Double, Double>>()
            for ((start, end) in first) {
                var uncovered = start
                for ((subtractedStart, subtractedEnd) in second) {
                    if (subtractedEnd <= uncovered || subtractedStart >= end) continue
                    if (subtractedStart > uncovered) result += uncovered to subtractedStart
                    uncovered = maxOf(uncovered, subtractedEnd)
                }
                if (uncovered < end) result += uncovered to end
            }
            return result
        }

        private fun direction(edge: Edge): Pair<Int, Int> {
            val x = (edge.to.x - edge.from.x).compareTo(0.0).coerceIn(-1, 1)
            val y = (edge.to.y - edge.from.y).compareTo(0.0).coerceIn(-1, 1)
            return x to y
        }

        // Decides between several edges that leave one point, such as where two rings touch at a
        // corner; incoming (1, 0) prefers outgoing (0, 1).
        private fun turnPreference(incoming: Pair<Int, Int>, outgoing: Pair<Int, Int>): Int = when (outgoing) {
            // Prefer the quarter turn from (x, y) to (-y, x), then going straight on.
            -incoming.second to incoming.first -> 2
            incoming -> 1
            else -> 0
        }

        // Edges are directed so the filled side is always the same: top edges run left to right,
        // right sides from y0 to y1, bottom edges right to left, and left sides back up, so holes
        // come out with the opposite winding to outer rings.
        internal fun trace(bands: List<Band>): List<List<ReflowPoint>> {
            val edges = mutableListOf<Edge>()

            fun boundary(y: Double, top: List<Pair<Double, Double>>, bottom: List<Pair<Double, Double>>) {
                for ((left, right) in subtract(bottom, top)) edges += Edge(ReflowPoint(left, y), ReflowPoint(right, y))
                for ((left, right) in subtract(top, bottom)) edges += Edge(ReflowPoint(right, y), ReflowPoint(left, y))
            }

            var previous: Band? = null
            for (band in bands.sortedBy { it.y0 }) {
                if (previous != null) {
                    // Bands join only on exactly equal y; otherwise the previous bottom and the
                    // next top are closed separately.
                    if (previous.y1 == band.y0) boundary(band.y0, previous.intervals, band.intervals)
                    else {
                        boundary(previous.y1, previous.intervals, emptyList())
                        boundary(band.y0, emptyList(), band.intervals)
                    }
                } else {
                    boundary(band.y0, emptyList(), band.intervals)
                }
                for ((left, right) in band.intervals) {
                    edges += Edge(ReflowPoint(right, band.y0), ReflowPoint(right, band.y1))
                    edges += Edge(ReflowPoint(left, band.y1), ReflowPoint(left, band.y0))
                }
                previous = band
            }
            previous?.let { boundary(it.y1, it.intervals, emptyList()) }

            val outgoing = HashMap<ReflowPoint, MutableList<Edge>>()
            for (edge in edges) outgoing.getOrPut(edge.from) { mutableListOf() } += edge
            val rings = mutableListOf<List<ReflowPoint>>()
            // Each pass starts from an unused edge and removes edges as it walks, so each edge
            // lands in at most one ring and the loop ends when none remain.
            while (outgoing.isNotEmpty()) {
                val startEdges = outgoing.values.first()
                val start = startEdges.first()
                val ring = mutableListOf<ReflowPoint>()
                var current = start
                while (true) {
                    outgoing[current.from]?.let { candidates ->
                        candidates.remove(current)
                        if (candidates.isEmpty()) outgoing.remove(current.from)
                    }
                    ring += current.from
                    if (current.to == start.from) break
                    // A dead end keeps the points gathered so far as the ring.
                    val options = outgoing[current.to] ?: break
                    val incoming = direction(current)
                    current = options.maxBy { turnPreference(incoming, direction(it)) }
                }
                rings += ring
            }
            return rings
        }
    }
}

package fi.selbenix.editions.reader.editions.compose

import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.lerp
import androidx.compose.ui.unit.IntSize
import fi.selbenix.editions.reader.editions.EditionsReaderModel
import fi.selbenix.editions.reader.editions.EditionsSpreadModel
import fi.selbenix.editions.reader.editions.compose.layouts.AppliedZoom
import fi.selbenix.editions.reader.editions.compose.layouts.calculateAttributes
import fi.selbenix.editions.reader.editions.compose.layouts.calculateGridAttributes
import java.util.UUID

/**
 * One immutable state of the reader's layout: the spreads' placement for the swiper size, the
 * layout offset shown at the swiper's top left, the zoom of one spread and the pages/grid
 * transition. Every change gives a new instance.
 *
 * @param netAdSpace The height, in pixels, kept free for the navigation over ad spreads.
 * @param offset The layout coordinates shown at the swiper's top left.
 */
data class LayoutInfo(
    val swiperSize: IntSize,
    val netAdSpace: Float,
    val model: EditionsReaderModel,
    val contentPadding: Padding = Padding.Zero,
    val offset: Offset = Offset.Zero,
    val zoom: AppliedZoom? = null,
    val transition: LayoutTransition = LayoutTransition(),
) {
    val offsetState: State<Offset> = mutableStateOf(offset)

    val spreads: List<EditionsSpreadModel> get() = model.spreads

    val attributes: List<ItemLayoutAttributes> by lazy {
        when (transition.state) {
            LayoutTransition.State.Pages -> calculateAttributes(swiperSize, LayoutInfoKt.calculateSpacing(contentPadding), model, zoom)
            LayoutTransition.State.Grid -> gridAttributes
            LayoutTransition.State.Running -> runningAttributes()
        }
    }

    /** The content ids of all spreads, in layout order. */
    val ids: List<UUID> get() = attributes.flatMap { it.ids }

    private val gridAttributes: List<ItemLayoutAttributes> by lazy {
        calculateGridAttributes(viewSize = swiperSize, model = model)
    }

    /** Each item moves from its grid rect (progress 0) to its place in the source pages layout (progress 1). */
    private fun runningAttributes(): List<ItemLayoutAttributes> {
        val source = transition.sourceInfo ?: return gridAttributes
        val sourceAttributes = source.attributes
        return gridAttributes.map { grid ->
            val from = sourceAttributes.getOrNull(grid.index) ?: return@map grid
            val onScreen = from.rect.translate(offset - source.offset)
            grid.copy(
                rect = lerp(grid.rect, onScreen, transition.progress),
                leftItemRect = lerp(grid.leftItemRect, from.leftItemRect, transition.progress),
                rightItemRect = lerp(grid.rightItemRect, from.rightItemRect, transition.progress),
            )
        }
    }

    private fun indexOf(id: UUID): Int = attributes.indexOfFirst { it.ids.contains(id) }

    fun offsetIsInAZoomableItem(offset: Offset): Boolean {
        val point = offset + this.offset
        val index = attributes.indexOfFirst { it.rect.contains(point) }
        return index != -1 && spreads[index].isZoomable
    }

    fun layoutInfoWithOffset(offset: Offset): LayoutInfo = copy(offset = offset)

    /** Moves the layout along with a drag of [pan]: sideways in pages, also up and down while zoomed, vertically in the grid. */
    fun layoutInfoWithPan(pan: Offset): LayoutInfo = when (transition.state) {
        LayoutTransition.State.Grid -> copy(offset = Offset(0f, (offset.y - pan.y).coerceIn(0f, maxGridOffset())))
        LayoutTransition.State.Pages -> {
            val zoomed = attributes.firstOrNull { it.zoom > 1f }
            val y = if (zoomed == null) offset.y else (offset.y - pan.y).coerceIn(
                minOf(zoomed.rect.top, 0f),
                maxOf(zoomed.rect.bottom - swiperSize.height, 0f),
            )
            copy(offset = Offset(offset.x - pan.x, y))
        }
        LayoutTransition.State.Running -> this
    }

    /**
     * Zooms [zoomedSpread] (or the spread under [centroid]) by the factor [zoom], keeping the point
     * under the centroid in place and moving it with [pan].
     */
    fun layoutInfoWithZoom(centroid: Offset, zoom: Float, pan: Offset, zoomedSpread: ItemLayoutAttributes?): LayoutInfo {
        val point = centroid + offset
        val item = zoomedSpread ?: attributes.firstOrNull { it.rect.contains(point) } ?: return this
        if (!spreads[item.index].isZoomable) return this
        val newZoom = maxOf(item.zoom * zoom, MIN_ZOOM)
        val unzoomedHeight = item.rect.height / item.zoom
        val zoomed = copy(zoom = AppliedZoom(item.index, newZoom, (swiperSize.height - unzoomedHeight * newZoom) / 2f))
        val newRect = zoomed.attributes[item.index].rect
        val scale = newZoom / item.zoom
        val newPoint = Offset(
            newRect.left + (point.x - item.rect.left) * scale,
            newRect.top + (point.y - item.rect.top) * scale,
        )
        return zoomed.copy(offset = newPoint - centroid - pan)
    }

    /** Drops the zoom; the offset is put back by the next stable position. */
    fun resetZoom(): LayoutInfo = copy(zoom = null, offset = Offset(offset.x, 0f))

    /**
     * Moves the pages/grid transition by the factor [zoom] (below 1 towards the grid). The first
     * call keeps this pages layout as the transition's source.
     */
    fun layoutInfoWithGridTransition(position: Position, zoom: Float, centroid: Offset, pan: Offset): LayoutInfo {
        val source = transition.sourceInfo ?: copy(offset = offset + pan)
        val start = if (transition.sourceInfo == null) gridOffsetFor(position) else offset
        val zoomedItem = transition.zoomedItem ?: source.attributes.firstOrNull { it.rect.contains(centroid + source.offset) }
        return withTransitionProgress(transition.progress * zoom, source, zoomedItem, start)
    }

    /** The transition at [progress], 0 the grid and 1 the pages layout of [source]. */
    internal fun withTransitionProgress(progress: Float, source: LayoutInfo, zoomedItem: ItemLayoutAttributes?, gridOffset: Offset = offset): LayoutInfo =
        copy(
            zoom = null,
            offset = gridOffset,
            transition = LayoutTransition(progress.coerceIn(0f, 1f), LayoutTransition.State.Running, source, zoomedItem),
        )

    /** The grid with [position]'s spread in view. */
    fun layoutInfoGrid(position: Position, size: IntSize): LayoutInfo {
        val grid = copy(swiperSize = size, zoom = null, transition = LayoutTransition(0f, LayoutTransition.State.Grid))
        return grid.copy(offset = grid.gridOffsetFor(position))
    }

    private fun gridOffsetFor(position: Position): Offset {
        val rect = gridAttributes.firstOrNull { it.ids.contains(position.modelItemId) }?.rect ?: return Offset.Zero
        return Offset(0f, (rect.center.y - swiperSize.height / 2f).coerceIn(0f, maxGridOffset()))
    }

    private fun maxGridOffset(): Float {
        val bottom = gridAttributes.maxOfOrNull { it.rect.bottom } ?: 0f
        val margin = gridAttributes.firstOrNull()?.rect?.left ?: 0f
        return maxOf(bottom + margin - swiperSize.height, 0f)
    }

    /**
     * The pages layout resting on [position]: at the position's snapping point, or, for a zoomed
     * spread, with the offset kept inside the spread.
     */
    fun stableLayoutInfo(position: Position): LayoutInfo {
        val pages = if (transition.state == LayoutTransition.State.Pages) this else copy(transition = LayoutTransition(), zoom = null)
        val index = pages.indexOf(position.modelItemId)
        if (index == -1) return pages
        val item = pages.attributes[index]
        if (item.zoom > 1f) {
            return pages.copy(offset = Offset(pages.clampedZoomedX(item), clamp(pages.offset.y, item.rect.top, item.rect.bottom - swiperSize.height)))
        }
        val points = item.snappingPoints
        val x = when {
            points.isEmpty() -> item.rect.left - item.padding.left
            points.size == 1 -> points[0]
            else -> points[item.ids.indexOf(position.modelItemId).coerceIn(0, points.size - 1)]
        }
        return pages.copy(offset = Offset(x, 0f))
    }

    private fun clampedZoomedX(item: ItemLayoutAttributes): Float =
        if (item.padding.width == 0f) clamp(offset.x, item.rect.left, item.rect.right - swiperSize.width) else item.rect.left - item.padding.left

    fun layoutWithSize(size: IntSize, position: Position): LayoutInfo = copy(swiperSize = size, zoom = null).stableLayoutInfo(position)

    fun layoutWithUpdateModel(model: EditionsReaderModel, position: Position): LayoutInfo = copy(model = model).stableLayoutInfo(position)

    private companion object {
        const val MIN_ZOOM = 0.5f

        /** [value] within [min]..[max]; the middle of both when the range is empty (content smaller than the view). */
        fun clamp(value: Float, min: Float, max: Float): Float = if (max < min) (min + max) / 2f else value.coerceIn(min, max)
    }
}

private fun Rect.translate(offset: Offset): Rect = translate(offset.x, offset.y)

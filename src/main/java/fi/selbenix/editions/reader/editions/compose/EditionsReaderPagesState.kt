/*
 * Holds the reader's viewport state: the current Position and a Compose MutableState<LayoutInfo>
 * that gestures and size, padding or model changes replace with a newly derived LayoutInfo. Touch
 * callbacks either rewrite that layout directly or hand off to the LazyLayoutBehavior, which runs
 * the animations and is given this state to read and change. In Pages mode, a downward pan becomes
 * a zoom-out that drives the transition toward the grid. Navigation and index lookups search the
 * layout's spreads and flat id list, stepping by spread in landscape and by page in portrait.
 * Position changes reach observers only through publishCurrentPosition, whose flow also feeds a
 * derived spread-index flow; a separate flow signals when a viewport interaction has settled.
 */
package fi.selbenix.editions.reader.editions.compose

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.Velocity

import fi.selbenix.common.Log
import fi.selbenix.common.coroutines.launchWithOuterScope
import fi.selbenix.editions.reader.editions.EditionsReaderModel
import fi.selbenix.editions.reader.editions.EditionsSpreadModel
import fi.selbenix.editions.reader.editions.analytics.EditionsReaderGesture
import fi.selbenix.editions.reader.editions.compose.layouts.LayoutUtils
import fi.selbenix.editions.reader.editions.rendering.EditionsReaderImageProvider

import kotlin.math.abs

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.distinctUntilChanged

class EditionsReaderPagesState(
    currentPosition: Position,
    info: LayoutInfo,
    private val behavior: LazyLayoutBehavior,
    private val scope: CoroutineScope,
    val imageProvider: EditionsReaderImageProvider,
) {
    /**
     * Each change stores a whole new LayoutInfo in this state rather than mutating the old one, so
     * Compose readers of it see every update.
     */
    val layoutInfo: MutableState<LayoutInfo>
    val layoutOffset: Offset get() = layoutInfo.value.offsetState.value
    val swiperSize: IntSize get() = layoutInfo.value.swiperSize

    /**
     * tryEmit never suspends. With a one-slot buffer and the default overflow policy, a signal can
     * be dropped if a collector has not yet taken the previous one.
     */
    val viewportInteractionCompletedFlow = MutableSharedFlow<Unit>(extraBufferCapacity = 1)

    fun goToGrid() {
        behavior.animateToGrid(this)
    }

    /**
     * Sets the target position and gesture before starting the animation, because the behavior
     * reads both from this state.
     */
    fun goToPositionFromTapOnGrid(position: Position) {
        currentPosition = position
        latestGesture = EditionsReaderGesture.Tap
        behavior.animateToPages(this)
    }

    fun isAtStablePosition(): Boolean {
        return behavior.isAtStablePosition(this)
    }

    /**
     * Fling settles without a focal point, while Pan and Zoom pass their centroid. Taps never move
     * the layout here.
     */
    fun moveToStablePosition(type: InteractionType) {
        when (type) {
            InteractionType.Fling -> {
                behavior.moveToStablePosition(this)
            }
            is InteractionType.Pan -> {
                behavior.moveToStablePosition(this, type.centroid)
            }
            is InteractionType.Zoom -> {
                behavior.moveToStablePosition(this, type.centroid)
            }
            InteractionType.DoubleTap, InteractionType.Tap -> {
            }
        }
    }

    /**
     * Landscape steps to the first page of the next spread. In portrait, a zoomed spread also
     * jumps a whole spread, while an unzoomed one steps one page through the flat ids. Example:
     * ids [a,b,c,d] in spreads [[a],[b,c],[d]], at b: portrait gives c, landscape gives d. At the
     * end, landscape returns the last spread's first page, zoomed portrait keeps the current
     * position, and unzoomed portrait stays on the last id.
     */
    fun nextPosition(): Position {
        val layoutInfo = layoutInfo.value
        val ids = layoutInfo.ids
        val spreadIndex = layoutInfo.attributes.indexOfFirst {
            it.ids.contains(currentPosition.modelItemId)
        }
        val itemIndex = ids.indexOf(currentPosition.modelItemId)

        if (spreadIndex != -1 && itemIndex != -1) {
            if (numSnappingPointsPerSpread == 1) {
                val index = (spreadIndex + 1).coerceAtMost(layoutInfo.attributes.size - 1)
                return Position(layoutInfo.attributes[index].ids.first())
            }
            if (layoutInfo.attributes[spreadIndex].zoom > 1f) {
                val index = (spreadIndex + 1).coerceAtMost(layoutInfo.attributes.size - 1)
                if (spreadIndex == index) {
                    // No next position
                    return currentPosition
                }
                return Position(layoutInfo.attributes[index].ids.first())
            }

            val index = (itemIndex + 1).coerceAtMost(ids.size - 1)
            return Position(ids[index])
        }
        Log.error("Current position not found in attributes")
        return currentPosition
    }

    /**
     * If the model is not in the list, indexOf gives -1, the range is empty, and the result is 0.
     */
    fun numAdsBeforeSpread(model: EditionsSpreadModel): Int {
        var ads = 0
        val spreadIndex = layoutInfo.value.spreads.indexOf(model)

        for (i in 0 until spreadIndex) {
            if (layoutInfo.value.spreads[i].isAd) {
                ads++
            }
        }
        return ads
    }

    /**
     * Ignored in Grid and during transitions or running animations, so a double tap cannot start a
     * second animation over the first.
     */
    fun onDoubleTap(offset: Offset) {
        if (mode != LayoutTransition.State.Pages || behavior.isRunning()) {
            return
        }
        if (layoutInfo.value.offsetIsInAZoomableItem(offset)) {
            behavior.toggleZoomWithAnimation(offset, this)
        }
    }

    /**
     * The pan is only applied when the down-swipe handling did not consume the drag.
     */
    fun onDrag(offset: Offset, delta: Offset) {
        if (processGoToGridOnPanDown(offset, delta)) {
            return
        }
        layoutInfo.value = layoutInfo.value.layoutInfoWithPan(offset)
    }

    fun onFling(velocity: Velocity) {
        behavior.onFling(velocity, this)
    }

    /**
     * The settling move starts first, so isRunning tells whether an animation was launched. If one
     * was, the idle callback registered in init emits the completion signal instead.
     */
    fun onInteractionFinished(type: InteractionType) {
        behavior.setTouchState(isTouched = false)
        moveToStablePosition(type)
        when (type) {
            InteractionType.DoubleTap -> {
            }
            InteractionType.Tap -> {
            }
            is InteractionType.Fling,
            is InteractionType.Pan,
            is InteractionType.Zoom,
            -> {
                if (!behavior.isRunning()) {
                    viewportInteractionCompletedFlow.tryEmit(Unit)
                }
            }
        }
    }

    /**
     * The tap offset is in screen space, so it is converted to layout coordinates before
     * hit-testing spreads.
     */
    fun onTap(offset: Offset) {
        if (behavior.isRunning()) {
            return
        }
        if (mode == LayoutTransition.State.Grid) {
            goToPositionFromTapOnGrid(positionAt(screenToLayoutCoordinates(offset, this)))
        }
    }

    /**
     * Cancelling the running job lets the finger take over from any animation in progress.
     */
    fun onTouched() {
        behavior.setTouchState(isTouched = true)
        behavior.cancelCurrentJob()
    }

    /**
     * Pinch is ignored in Grid. The requested zoom is capped at the behavior's bounce limit.
     */
    fun onZoom(centroid: Offset, zoom: Float, pan: Offset) {
        behavior.cancelCurrentJob()
        if (mode == LayoutTransition.State.Grid) {
            return
        }

        val newZoom = minOf(zoom, behavior.maxZoomBeforeBounce(this))
        val zoomedSpread =
            layoutInfo.value.attributes.firstOrNull { it.zoom > 1f }
                ?: layoutInfo.value.transition.zoomedItem

        // Grouped as (no zoomed spread and pinching in) or a transition already in progress, so a
        // pinch-in from rest starts the grid transition, and an ongoing one keeps being driven by
        // zoom. Note the check uses the raw zoom, not the capped value.
        if (zoomedSpread == null && zoom < 1f || layoutInfo.value.transition.progress < 1f || layoutInfo.value.transition.sourceInfo != null) {
            layoutInfo.value = layoutInfo.value.layoutInfoWithGridTransition(currentPosition, newZoom, centroid, pan)
        } else {
            layoutInfo.value = layoutInfo.value.layoutInfoWithZoom(centroid, newZoom, pan, zoomedSpread)
        }
    }

    /**
     * Left half of the hit spread maps to its first id and right half to its last; for a
     * single-page spread both are the same id. A miss keeps the current position.
     */
    fun positionAt(offset: Offset): Position {
        val layoutInfo = layoutInfo.value
        val index = layoutInfo.attributes.indexOfFirst {
            it.rect.contains(offset)
        }

        if (index == -1) {
            Log.error("No spread found at $offset")
            return currentPosition
        }

        val attributes = layoutInfo.attributes[index]
        return if (offset.x < attributes.rect.center.x) {
            Position(attributes.ids.first())
        } else {
            Position(attributes.ids.last())
        }
    }

    fun previousPosition(): Position {
        val layoutInfo = layoutInfo.value
        val ids = layoutInfo.ids
        val modelItemId = currentPosition.modelItemId
        val spreadIndex = layoutInfo.attributes.indexOfFirst { it.ids.contains(modelItemId) }
        val itemIndex = ids.indexOf(modelItemId)
        if (spreadIndex != -1 && itemIndex != -1) {
            if (numSnappingPointsPerSpread == 1) {
                val index = (spreadIndex - 1).coerceAtLeast(0)
                return Position(layoutInfo.attributes[index].ids.first())
            }

            if (layoutInfo.attributes[spreadIndex].zoom > 1f) {
                val index = (spreadIndex - 1).coerceAtLeast(0)
                if (spreadIndex == index) {
                    return currentPosition
                }
                return Position(layoutInfo.attributes[index].ids.last())
            }

            val index = (itemIndex - 1).coerceAtLeast(0)
            return Position(ids[index])
        }
        Log.error("Current position not found in attributes")
        return currentPosition
    }

    /**
     * With replay 0, only collectors already subscribed receive the position. The one-slot
     * DROP_OLDEST buffer keeps just the latest value.
     */
    fun publishCurrentPosition() {
        scope.launchWithOuterScope {
            currentPositionMutableSharedFlow.emit(currentPosition)
        }
    }

    fun resetZoom() {
        layoutInfo.value = layoutInfo.value.resetZoom()
    }

    fun setOffset(offset: Offset) {
        layoutInfo.value = layoutInfo.value.layoutInfoWithOffset(offset)
    }

    /**
     * In a zoomed spread with zero horizontal padding, the current x is clamped so the viewport
     * stays inside the spread. Example: rect 1000..3000, width 800 gives range [1000, 2200], so
     * offset 2500 returns 2200. Otherwise a single snapping point is shared by all pages, or each
     * page uses the point at its index within the spread.
     */
    fun snapPointForPosition(position: Position): Float {
        // snapPoint is X position.
        val snapPoint = layoutOffset.x // Fallback to the current offset when no snap point can be determined.
        val attributes =
            layoutInfo.value.attributes.firstOrNull { it.ids.contains(position.modelItemId) }

        if (attributes == null) {
            Log.error("No attributes found for position $position")
            return snapPoint
        }

        if (attributes.zoom > 1f && attributes.padding.width == 0f) {
            if (snapPoint < attributes.rect.left) {
                return attributes.rect.left
            } else if (snapPoint > (attributes.rect.right - layoutInfo.value.swiperSize.width)) {
                return attributes.rect.right - layoutInfo.value.swiperSize.width
            } else {
                return snapPoint
            }
        }

        val snappingPoints = attributes.snappingPoints
        if (snappingPoints.isEmpty()) {
            Log.error("No snapping points found for position $position")
            return snapPoint
        }

        val index = attributes.ids.indexOf(position.modelItemId)
        if (index == -1) {
            Log.error("Position $position not found in attributes")
            return snapPoint
        }

        return if (snappingPoints.size == 1) {
            snappingPoints[0]
        } else {
            snappingPoints[index]
        }
    }

    /**
     * Returns 0, not -1, when the position is missing.
     */
    fun spreadIndexForPosition(position: Position): Int {
        val spreadIndex = layoutInfo.value.attributes.indexOfFirst {
            it.ids.contains(position.modelItemId)
        }
        if (spreadIndex == -1) {
            Log.error("Position $position not found in attributes")
            return 0
        }

        return spreadIndex
    }

    /**
     * Padding is only reapplied in Pages or Grid mode. During a transition the new padding is not
     * stored, so a later call with the same value will try again.
     */
    fun updateContentPadding(padding: Padding) {
        if (layoutInfo.value.contentPadding != padding) {
            when (mode) {
                LayoutTransition.State.Pages -> {
                    layoutInfo.value = layoutInfo.value.copy(contentPadding = padding).stableLayoutInfo(currentPosition)
                }
                LayoutTransition.State.Grid -> {
                    layoutInfo.value = layoutInfo.value.copy(contentPadding = padding).layoutInfoGrid(currentPosition, swiperSize)
                }
                else -> {}
            }
        }
    }

    fun updateModel(model: EditionsReaderModel) {
        layoutInfo.value = layoutInfo.value.layoutWithUpdateModel(model, currentPosition)
    }

    /**
     * Size changes during a running transition are not applied.
     */
    fun updateSize(size: IntSize) {
        when (mode) {
            LayoutTransition.State.Pages -> {
                layoutInfo.value = layoutInfo.value.layoutWithSize(size, currentPosition)
            }
            LayoutTransition.State.Grid -> {
                layoutInfo.value = layoutInfo.value.layoutInfoGrid(currentPosition, size)
            }
            else -> {
            }
        }
    }

    /**
     * Assigning this does not notify observers; publishCurrentPosition must be called for that.
     */
    var currentPosition: Position

    /**
     * Expands the viewport rect in layout coordinates by the larger horizontal padding plus
     * epsilon on each side, and by epsilon vertically. Example: offset (500,0), max size
     * 1080x1920, padding 40/60, epsilon 50 gives maxPadding 110 and Rect(390, -50, 1690, 1970).
     */
    fun getBoundaries(constraints: Constraints, epsilon: Int = 50): Rect {
        val maxPadding = layoutInfo.value.contentPadding.let { maxOf(it.left, it.right) }.toInt() + epsilon
        return Rect(
            layoutOffset.x - maxPadding,
            layoutOffset.y - epsilon,
            layoutOffset.x + constraints.maxWidth + maxPadding,
            layoutOffset.y + constraints.maxHeight + epsilon,
        )
    }

    /**
     * Portrait gives each page its own stop (2 per spread), while landscape stops once per spread.
     */
    private val numSnappingPointsPerSpread: Int
        get() {
            return if (LayoutUtils.isPortrait(swiperSize)) {
                2
            } else {
                1
            }
        }

    var latestGesture: EditionsReaderGesture = EditionsReaderGesture.None

    /**
     * Returns true when the drag was turned into a grid-transition zoom. In Pages mode this only
     * happens from the stable resting offset, so panning a displaced layout stays a pan.
     */
    private fun processGoToGridOnPanDown(offset: Offset, delta: Offset): Boolean {
        if (layoutInfo.value.stableLayoutInfo(currentPosition).offsetState.value != layoutInfo.value.offsetState.value &&
            mode == LayoutTransition.State.Pages
        ) {
            return false
        }

        // Counts as down only when y is positive and more than twice |x|. For example, (10, 30)
        // qualifies and (20, 30) does not.
        val isDownSwipe = offset.y > 0 && (offset.y > abs(offset.x * 2))
        val zoomedSpread = layoutInfo.value.attributes.firstOrNull { it.zoom > 1f }
        if (mode == LayoutTransition.State.Pages && isDownSwipe && zoomedSpread == null) {
            latestGesture = EditionsReaderGesture.DownSwipe

            // A zoom just under 1 with no zoomed spread makes onZoom take its grid-transition
            // branch, starting the transition.
            val zoom = 0.99f
            onZoom(delta, zoom, Offset.Zero)
            return true
        }

        val downSwipeModifier = 2.5f
        // While the transition runs, drag distance maps to zoom: with height 1000 the divisor is
        // 400, so y 200 gives 0.5 and y 400 gives 0. Dragging upward gives values above 1.
        val zoom = 1 - (offset.y / (layoutInfo.value.swiperSize.height / downSwipeModifier))
        if (mode == LayoutTransition.State.Running) {
            onZoom(delta, zoom, Offset.Zero)
            return true
        }
        return false
    }

    /**
     * For a two-page spread, each page's center is a quarter of the width in from its edge.
     * Example: rect 0..2000 gives 500 for the first page and 1500 for the second.
     */
    fun centerPointForPosition(position: Position): Offset {
        val attributes =
            layoutInfo.value.attributes.firstOrNull { it.ids.contains(position.modelItemId) }
        if (attributes == null) {
            Log.error("No attributes found for position $position")
            return layoutOffset
        }

        if (attributes.ids.size == 1) {
            return attributes.rect.center
        }

        val itemIndex = attributes.ids.indexOf(position.modelItemId)
        if (itemIndex == -1) {
            Log.error("Position $position not found in attributes")
            return layoutOffset
        }

        return when (itemIndex) {
            0 -> {
                val x = attributes.rect.centerLeft.x + (attributes.rect.right - attributes.rect.left) / 4f
                Offset(x, attributes.rect.centerLeft.y)
            }
            1 -> {
                val x = attributes.rect.centerRight.x - (attributes.rect.right - attributes.rect.left) / 4f
                Offset(x, attributes.rect.centerRight.y)
            }
            else -> {
                Log.error("Position $position not found in attributes")
                layoutOffset
            }
        }
    }

    /**
     * Index in the flat page-id list, or -1 when absent.
     */
    fun pageIndexForPosition(position: Position): Int {
        return layoutInfo.value.ids.indexOf(position.modelItemId)
    }

    /**
     * The index passed to the model is a spread index in landscape and a page index in portrait,
     * as chosen by indexForPosition.
     */
    fun contentIndexForPosition(position: Position): Int? {
        val pageIndex = indexForPosition(position)
        return layoutInfo.value.model.indexToContentIndex(pageIndex)
    }

    fun indexForPosition(position: Position): Int {
        val ids = layoutInfo.value.ids
        val spreadIndex = layoutInfo.value.attributes.indexOfFirst { it.ids.contains(position.modelItemId) }
        val itemIndex = ids.indexOf(position.modelItemId)

        if (spreadIndex == -1 || itemIndex == -1) {
            Log.error("Position $position not found in attributes")
            return 0
        }

        return if (numSnappingPointsPerSpread == 1) {
            spreadIndex
        } else {
            itemIndex
        }
    }

    /**
     * Counts spreads, not individual pages.
     */
    val numItems: Int get() = layoutInfo.value.spreads.size

    val spreads: List<EditionsSpreadModel> get() = layoutInfo.value.spreads

    val mode: LayoutTransition.State get() = layoutInfo.value.transition.state

    /**
     * This property must stay declared before init: Kotlin runs initializers in declaration order,
     * and init collects from this flow.
     */
    private val currentPositionMutableSharedFlow = MutableSharedFlow<Position>(
        replay = 0,
        extraBufferCapacity = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST,
    )
    val currentPositionSharedFlow: SharedFlow<Position> = currentPositionMutableSharedFlow.asSharedFlow()

    private val currentSpreadIndexMutableSharedFlow = MutableSharedFlow<Int>(
        replay = 0,
        extraBufferCapacity = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST,
    )
    val currentSpreadIndexSharedFlow: SharedFlow<Int> = currentSpreadIndexMutableSharedFlow.asSharedFlow()

    /**
     * currentPosition and layoutInfo are set before the behavior is called, because the behavior
     * reads both from this state.
     */
    init {
        this.currentPosition = currentPosition
        layoutInfo = mutableStateOf(info)
        behavior.restoreCurrentItemPosition(this)
        behavior.setOnBecameIdle {
            viewportInteractionCompletedFlow.tryEmit(Unit)
        }

        // Recalculate the spread index when the position changes
        scope.launchWithOuterScope {
            // distinctUntilChanged keeps repeated publishing of the same position from re-emitting
            // its spread index.
            currentPositionSharedFlow.distinctUntilChanged()
                .collect { position ->
                    if (spreadIndexForPosition(position) != -1) {
                        currentSpreadIndexMutableSharedFlow.emit(spreadIndexForPosition(position))
                    }
                }
        }
    }
}

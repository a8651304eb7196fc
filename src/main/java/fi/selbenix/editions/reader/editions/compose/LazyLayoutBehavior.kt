/*
 * Drives every animated change of an EditionsReaderPagesState by writing new LayoutInfo instances
 * into state.layoutInfo frame by frame. Each animation goes through run, which cancels the
 * previous job, launches the new one in the given scope and calls the idle callback when it ends
 * normally. onFling only records a velocity; the one-argument moveToStablePosition consumes it,
 * and the two-argument one hands over to it when a velocity is pending. So onFling has to come
 * before the move call for a fling to count. Positions are chosen on the state and published
 * before the glide towards them starts.
 */
package fi.selbenix.editions.reader.editions.compose

import android.content.Context
import android.view.ViewConfiguration
import androidx.compose.animation.core.DecayAnimationSpec
import androidx.compose.animation.core.animate
import androidx.compose.animation.core.calculateTargetValue
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.lerp
import androidx.compose.ui.unit.Velocity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlin.math.abs

/**
 * Moves the pages layout after touch: settles on a spread after a pan or fling, flings through the
 * grid, animates double tap zoom and the pages/grid transition. One animation runs at a time; a
 * touch cancels it.
 */
class LazyLayoutBehavior(
    private val decaySpec: DecayAnimationSpec<Float>,
    private val scope: CoroutineScope,
    context: Context,
) {
    /**
     * The platform's minimum fling speed in pixels per second, scaled for the display. Slower
     * horizontal releases settle on the spread under the screen centre instead of stepping a
     * position.
     */
    private val minFlingVelocity = ViewConfiguration.get(context).scaledMinimumFlingVelocity.toFloat()
    private var currentJob: Job? = null
    private var isTouched = false
    /**
     * Set by onFling and reset to zero as soon as the one-argument moveToStablePosition reads it,
     * so each fling is used at most once.
     */
    private var flingVelocity = Velocity.Zero
    private var onBecameIdle: () -> Unit = {}

    /**
     * False when there is no job, or when the job has finished or been cancelled.
     */
    fun isRunning(): Boolean = currentJob?.isActive == true

    fun setTouchState(isTouched: Boolean) {
        this.isTouched = isTouched
    }

    fun cancelCurrentJob() {
        currentJob?.cancel()
        // Clearing the reference makes isRunning false at once, even before the cancelled
        // coroutine has finished unwinding.
        currentJob = null
    }

    fun setOnBecameIdle(onBecameIdle: () -> Unit) {
        this.onBecameIdle = onBecameIdle
    }

    private fun run(block: suspend () -> Unit) {
        // Cancelling first means a new animation replaces the running one, so two jobs never write
        // layoutInfo in turn.
        cancelCurrentJob()
        currentJob = scope.launch {
            block()
            // Reached only when block returns normally; a cancelled job stops at its suspension
            // point and never reports idle.
            onBecameIdle()
        }
    }

    /**
     * Jumps without animation. In the grid it recentres on the current position's spread;
     * otherwise it takes the stable pages layout, which also swaps a running transition for the
     * default one.
     */
    fun restoreCurrentItemPosition(state: EditionsReaderPagesState) {
        val info = state.layoutInfo.value
        state.layoutInfo.value = if (info.transition.state == LayoutTransition.State.Grid) {
            info.layoutInfoGrid(state.currentPosition, info.swiperSize)
        } else {
            info.stableLayoutInfo(state.currentPosition)
        }
    }

    fun isAtStablePosition(state: EditionsReaderPagesState): Boolean {
        val info = state.layoutInfo.value
        return !isRunning() && when (info.transition.state) {
            // Pages count as stable only when the offset already equals the one stableLayoutInfo
            // would pick for the current position. Any active job makes the state unstable.
            LayoutTransition.State.Pages -> info.stableLayoutInfo(state.currentPosition).offset == info.offset
            LayoutTransition.State.Grid -> true
            LayoutTransition.State.Running -> false
        }
    }

    /** The largest zoom factor a pinch may still apply: up to a fifth past the edition's maximum zoom, from which it bounces back. */
    fun maxZoomBeforeBounce(state: EditionsReaderPagesState): Float {
        val info = state.layoutInfo.value
        val current = info.attributes.firstOrNull { it.zoom > 1f }?.zoom ?: 1f
        // Example: maxZoomFactor 3 and a spread already at zoom 2 gives 3 × 1.2 / 2 = 1.8, so the
        // pinch can reach 3.6 at most.
        return maxZoom(info) * BOUNCE / current
    }

    /**
     * An edition whose maxZoomFactor is below 1 still allows zoom 1.
     */
    private fun maxZoom(info: LayoutInfo): Float = maxOf(info.model.edition.maxZoomFactor, 1f)

    fun onFling(velocity: Velocity, state: EditionsReaderPagesState) {
        // Only records the velocity; the movement happens at the next moveToStablePosition.
        flingVelocity = velocity
    }

    /** After a fling: in pages, to the next or previous position by the fling's direction (a zoomed spread glides first); in the grid, glides the rows. */
    fun moveToStablePosition(state: EditionsReaderPagesState) {
        val velocity = flingVelocity
        flingVelocity = Velocity.Zero
        val info = state.layoutInfo.value
        when (info.transition.state) {
            LayoutTransition.State.Grid -> run {
                val start = info.offset.y
                // The velocity is negated because the offset moves against the finger: a downward
                // fling (positive y) lowers the offset.
                val target = decaySpec.calculateTargetValue(start, -velocity.y)
                // Each frame turns the animated value into a pan equal to the difference from the
                // current offset. layoutInfoWithPan then sets the offset to that value, clamped to
                // the grid's range.
                animate(start, target) { value, _ -> state.layoutInfo.value = state.layoutInfo.value.layoutInfoWithPan(Offset(0f, state.layoutInfo.value.offset.y - value)) }
            }
            LayoutTransition.State.Running -> settleTransition(state)
            LayoutTransition.State.Pages -> {
                val zoomed = info.attributes.firstOrNull { it.zoom > 1f }
                if (zoomed != null) {
                    val target = Offset(
                        decaySpec.calculateTargetValue(info.offset.x, -velocity.x),
                        decaySpec.calculateTargetValue(info.offset.y, -velocity.y),
                    )
                    // Glides within the zoomed spread only if the full screen width at the decay
                    // target stays inside it. Example: a spread spanning 0..3000 with width 1000
                    // gives target 1500 as inside, but target 2500 as outside, which steps a
                    // position instead.
                    val inside = zoomed.rect.left <= target.x && target.x + info.swiperSize.width <= zoomed.rect.right
                    if (inside) {
                        state.currentPosition = state.positionAt(target + info.swiperSize.center())
                        // stableLayoutInfo clamps the target into the zoomed spread before the
                        // glide starts.
                        animateTo(state, info.layoutInfoWithOffset(target).stableLayoutInfo(state.currentPosition).offset)
                        return
                    }
                }
                if (abs(velocity.x) >= minFlingVelocity) {
                    // A finger moving left (negative x) advances. If the new position lies in
                    // another spread, the zoom is dropped.
                    state.currentPosition = if (velocity.x < 0) state.nextPosition() else state.previousPosition()
                    if (zoomed != null && state.spreadIndexForPosition(state.currentPosition) != zoomed.index) {
                        state.resetZoom()
                    }
                } else {
                    // After a slow release, the position under the screen centre becomes current.
                    state.currentPosition = state.positionAt(info.offset + info.swiperSize.center())
                }
                settle(state)
            }
        }
    }

    /** After a pan or pinch: settles the transition, bounces the zoom back into range and rests on the spread at the screen's centre. */
    fun moveToStablePosition(state: EditionsReaderPagesState, centroid: Offset) {
        val info = state.layoutInfo.value
        when (info.transition.state) {
            LayoutTransition.State.Running -> settleTransition(state)
            LayoutTransition.State.Grid -> {}
            LayoutTransition.State.Pages -> {
                // A zoom other than 1 also catches a spread pinched below 1, which is reset here.
                val zoomed = info.attributes.firstOrNull { it.zoom != 1f }
                if (zoomed != null && zoomed.zoom < 1f) {
                    state.resetZoom()
                } else if (zoomed != null && zoomed.zoom > maxZoom(info)) {
                    // Scales back by maxZoom / zoom around the centroid without animation.
                    // Example: zoom 3.6 with maximum 3 gives a factor of about 0.833, landing at
                    // exactly 3.
                    val target = info.layoutInfoWithZoom(centroid, maxZoom(info) / zoomed.zoom, Offset.Zero, zoomed)
                    state.layoutInfo.value = target
                }
                // A fling recorded before this call takes over, using its velocity.
                if (flingVelocity != Velocity.Zero) {
                    moveToStablePosition(state)
                    return
                }
                // Read again because the zoom steps above may have replaced the layout.
                val current = state.layoutInfo.value
                state.currentPosition = state.positionAt(current.offset + current.swiperSize.center())
                settle(state)
            }
        }
    }

    private fun settle(state: EditionsReaderPagesState) {
        // The position is published before the glide, not after it.
        state.publishCurrentPosition()
        animateTo(state, state.layoutInfo.value.stableLayoutInfo(state.currentPosition).offset)
    }

    /** A new model on the way (dynamic ad spreads put in or dropped) moves the current position's place, and the glide with it. */
    private fun animateTo(state: EditionsReaderPagesState, target: Offset) {
        val start = state.layoutInfo.value.offset
        // No job is launched when already at the target, so the idle callback is not called in
        // that case.
        if (start == target) return
        var layout = state.layoutInfo.value
        var shift = Offset.Zero
        run {
            animate(0f, 1f) { fraction, _ ->
                val info = state.layoutInfo.value
                // If the model was replaced during the glide (compared by reference), the change
                // in the current position's resting offset is added to the shift. That way the
                // glide ends where the position now rests. Example: an ad spread 1080 wide
                // inserted before it adds 1080 to every later frame.
                if (info.model !== layout.model) shift += info.stableLayoutInfo(state.currentPosition).offset - layout.stableLayoutInfo(state.currentPosition).offset
                layout = info.layoutInfoWithOffset(lerp(start, target, fraction) + shift)
                state.layoutInfo.value = layout
            }
        }
    }

    private fun settleTransition(state: EditionsReaderPagesState) {
        // Example: progress 0.4 finishes at the grid, while 0.5 finishes at the pages.
        if (state.layoutInfo.value.transition.progress < 0.5f) animateToGrid(state) else animateToPages(state)
    }

    fun animateToGrid(state: EditionsReaderPagesState) {
        val info = state.layoutInfo.value
        val running = when (info.transition.state) {
            LayoutTransition.State.Grid -> return
            // From pages, a transition is first built with factor 1 so that this layout becomes
            // its source. The item under the screen centre is the one that moves, and the grid
            // offset starts at the current position's row.
            LayoutTransition.State.Pages -> info.layoutInfoWithGridTransition(state.currentPosition, 1f, info.swiperSize.center(), Offset.Zero)
            LayoutTransition.State.Running -> info
        }
        runTransition(state, running, 0f) {
            state.layoutInfo.value = it.layoutInfoGrid(state.currentPosition, it.swiperSize)
        }
    }

    fun animateToPages(state: EditionsReaderPagesState) {
        val info = state.layoutInfo.value
        val running = when (info.transition.state) {
            LayoutTransition.State.Pages -> return
            // From the grid, the source is the pages layout resting on the current position, and
            // progress 0 starts the animation at the grid.
            LayoutTransition.State.Grid -> info.withTransitionProgress(0f, info.stableLayoutInfo(state.currentPosition), null)
            LayoutTransition.State.Running -> info
        }
        state.publishCurrentPosition()
        runTransition(state, running, 1f) {
            state.layoutInfo.value = it.stableLayoutInfo(state.currentPosition)
        }
    }

    private fun runTransition(state: EditionsReaderPagesState, running: LayoutInfo, target: Float, onEnd: (LayoutInfo) -> Unit) {
        // Without a source nothing is animated and layoutInfo stays as it is.
        val source = running.transition.sourceInfo ?: return
        state.layoutInfo.value = running
        run {
            animate(running.transition.progress, target) { progress, _ ->
                state.layoutInfo.value = running.withTransitionProgress(progress, source, running.transition.zoomedItem)
            }
            // Gets the last frame and replaces it with the settled grid or pages layout; a
            // cancelled job skips this and leaves the transition running.
            onEnd(state.layoutInfo.value)
        }
    }

    /** Zooms in at [offset] to the edition's maximum zoom, or back out of a zoomed spread. */
    fun toggleZoomWithAnimation(offset: Offset, state: EditionsReaderPagesState) {
        val start = state.layoutInfo.value
        val zoomed = start.attributes.firstOrNull { it.zoom > 1f }
        if (zoomed != null) {
            run {
                animate(zoomed.zoom, 1f) { zoom, _ ->
                    val current = state.layoutInfo.value
                    val item = current.attributes[zoomed.index]
                    // The factor is the animated zoom over the item's current zoom, so the spread
                    // lands on exactly the animated value. Example: at zoom 3 and frame value 2,
                    // the factor is 2/3.
                    state.layoutInfo.value = current.layoutInfoWithZoom(offset, zoom / item.zoom, Offset.Zero, item)
                }
                // At zoom 1 the applied zoom is removed and the layout rests on the current
                // position.
                state.layoutInfo.value = state.layoutInfo.value.resetZoom().stableLayoutInfo(state.currentPosition)
            }
        } else {
            // A tap outside every spread does nothing; otherwise the tapped point's position
            // becomes current before the zoom starts.
            val item = start.attributes.firstOrNull { it.rect.contains(offset + start.offset) } ?: return
            state.currentPosition = state.positionAt(offset + start.offset)
            run {
                animate(1f, maxZoom(start)) { zoom, _ ->
                    val current = state.layoutInfo.value
                    // layoutInfoWithZoom returns the layout unchanged for a spread that is not
                    // zoomable, so such a spread stays put.
                    state.layoutInfo.value = current.layoutInfoWithZoom(offset, zoom / current.attributes[item.index].zoom, Offset.Zero, current.attributes[item.index])
                }
                // Rests with the offset clamped inside the now zoomed spread.
                state.layoutInfo.value = state.layoutInfo.value.stableLayoutInfo(state.currentPosition)
            }
        }
    }

    private companion object {
        /**
         * Lets a pinch overshoot the maximum zoom by 20 % before moveToStablePosition scales it
         * back.
         */
        const val BOUNCE = 1.2f
    }
}

/**
 * Example: 1080 × 1920 gives (540, 960).
 */
private fun androidx.compose.ui.unit.IntSize.center(): Offset = Offset(width / 2f, height / 2f)

package fi.selbenix.editions.reader.editions.compose

import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.calculateCentroid
import androidx.compose.foundation.gestures.calculatePan
import androidx.compose.foundation.gestures.calculateRotation
import androidx.compose.foundation.gestures.calculateZoom
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.isSpecified
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.input.pointer.positionChanged
import androidx.compose.ui.input.pointer.util.VelocityTracker
import androidx.compose.ui.unit.Velocity

/**
 * The pages' pointer handling. Each gesture starts with [onTouched]; one finger past the touch slop
 * pans through [onDrag] (pan, position), two fingers pinch through [onZoom]; a release with speed
 * flings. A touch that never moved is a tap, or a double tap when it follows a tap within the
 * double-tap timeout (double taps can be turned off by [config]). As in Compose's own tap
 * detection, a tap that a child consumed (the grid's Bookmark button) goes to no [onTap]; double
 * taps count still, since the page's tap layer consumes every tap in Pages mode. Every gesture
 * ends with [onInteractionFinished]. Pointer changes are consumed only while [config] lets
 * gestures be consumed. A gesture that an ad spread keeps for itself (a vertical drag, [connection]'s
 * VERTICAL_HANDLED) is left to it; one it hands to its parent (UNHANDLED) is this pager's.
 */
internal suspend fun PointerInputScope.detectZoomGesturesAndFling(
    connection: TouchConnection,
    config: DetectZoomGesturesAndFlingConfig,
    onZoom: (centroid: Offset, pan: Offset, zoom: Float, rotation: Float) -> Unit,
    onFling: (Velocity) -> Unit,
    onDrag: (pan: Offset, position: Offset) -> Unit,
    onTap: (Offset) -> Unit,
    onDoubleTap: (Offset) -> Unit,
    onTouched: () -> Unit,
    onInteractionFinished: (InteractionType) -> Unit,
) {
    var lastTapTime = 0L
    awaitEachGesture {
        val down = awaitFirstDown(requireUnconsumed = false)
        onTouched()
        val tracker = VelocityTracker()
        tracker.addPosition(down.uptimeMillis, down.position)
        var type: InteractionType? = null
        var moved = Offset.Zero
        var centroid = down.position
        var upTime = down.uptimeMillis
        var consumed = down.isConsumed
        while (true) {
            val event = awaitPointerEvent()
            if (connection.type == TouchConnection.Type.VERTICAL_HANDLED) return@awaitEachGesture
            consumed = consumed || event.changes.any { it.isConsumed }
            val pressed = event.changes.filter { it.pressed }
            if (pressed.isEmpty()) {
                upTime = event.changes.maxOf { it.uptimeMillis }
                break
            }
            val zoom = event.calculateZoom()
            val pan = event.calculatePan()
            centroid = event.calculateCentroid(useCurrent = false).takeIf { it.isSpecified } ?: centroid
            moved += pan
            if (pressed.size > 1 && zoom != 1f || type is InteractionType.Zoom) {
                type = InteractionType.Zoom(centroid)
                onZoom(centroid, pan, zoom, event.calculateRotation())
            } else if (type != null || moved.getDistance() > viewConfiguration.touchSlop) {
                type = InteractionType.Pan(centroid)
                onDrag(pan, centroid)
            }
            pressed.forEach { tracker.addPosition(it.uptimeMillis, it.position) }
            if (config.canConsumeGestures()) {
                event.changes.forEach { if (it.positionChanged()) it.consume() }
            }
        }
        when {
            type is InteractionType.Pan -> {
                val velocity = tracker.calculateVelocity()
                if (velocity.x * velocity.x + velocity.y * velocity.y > 100f * 100f) {
                    onFling(velocity)
                    type = InteractionType.Fling
                }
            }
            type == null && !config.disableDoubleTap() && upTime - lastTapTime < viewConfiguration.doubleTapTimeoutMillis -> {
                onDoubleTap(centroid)
                type = InteractionType.DoubleTap
                lastTapTime = 0L
            }
            type == null -> {
                if (!consumed) onTap(centroid)
                type = InteractionType.Tap
                lastTapTime = upTime
            }
        }
        onInteractionFinished(type!!)
    }
}

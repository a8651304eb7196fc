package fi.selbenix.maggio.library.n4k

import android.content.Context
import android.content.res.Configuration
import android.graphics.PointF
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import androidx.core.view.ViewCompat

/** True when the configuration's night mode is on. */
fun news4000IsDarkMode(context: Context): Boolean =
    (context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES

/**
 * Undoes what the item view provider sets on a node's view (background, rounded clipping and
 * accessibility), so a pooled view starts clean for its next node.
 */
fun resetNodeStyle(view: View) {
    view.background = null
    view.outlineProvider = ViewOutlineProvider.BACKGROUND
    view.clipToOutline = false
    view.contentDescription = null
    view.accessibilityDelegate = null
    view.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_AUTO
    ViewCompat.setScreenReaderFocusable(view, false)
}

/**
 * The topmost visible child under the point, given in this group's coordinates, with the point in
 * the child's coordinates.
 */
fun ViewGroup.news4000ChildUnder(x: Float, y: Float): Pair<View, PointF>? {
    for (index in childCount - 1 downTo 0) {
        val child = getChildAt(index)
        if (child.visibility != View.VISIBLE) continue
        val childX = x + scrollX - child.left
        val childY = y + scrollY - child.top
        if (childX >= 0 && childY >= 0 && childX < child.width && childY < child.height) {
            return child to PointF(childX, childY)
        }
    }
    return null
}

/**
 * The tap targets under the point, given in the view's own coordinates: those of the innermost
 * view (or text span) under it that carries any.
 */
fun news4000TapTargets(view: View, x: Float, y: Float): List<News4000TapTarget> {
    var node = view
    var point = PointF(x, y)
    var found = emptyList<News4000TapTarget>()
    while (true) {
        val own = when (node) {
            is News4000TextView -> node.tapTargetsAt(point.x, point.y).ifEmpty { node.tapTargets }
            is News4000TapTargetCarrying -> node.tapTargets
            else -> emptyList()
        }
        if (own.isNotEmpty()) found = own
        val next = (node as? ViewGroup)?.news4000ChildUnder(point.x, point.y) ?: return found
        node = next.first
        point = next.second
    }
}

/**
 * True when a view under the screen point takes clicks itself. In a News4000 tree only a video
 * tile's play and volume buttons do; tap targets stay out of their way.
 */
fun news4000IsTouchHandledByVideo(view: View, rawX: Float, rawY: Float): Boolean {
    if (view.visibility != View.VISIBLE) return false
    val bounds = Rect()
    if (!view.getGlobalVisibleRect(bounds) || !bounds.contains(rawX.toInt(), rawY.toInt())) return false
    if (view.hasOnClickListeners()) return true
    val group = view as? ViewGroup ?: return false
    return (0 until group.childCount).any { news4000IsTouchHandledByVideo(group.getChildAt(it), rawX, rawY) }
}

/** The horizontally scrolling node of a list item: the item itself or its first such descendant. */
fun news4000CarouselNode(view: News4000View): News4000View? =
    if (view.horizontalScrollEnabled) view else view.subviews.firstNotNullOfOrNull { news4000CarouselNode(it) }

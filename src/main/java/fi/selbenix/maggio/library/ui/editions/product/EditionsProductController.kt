package fi.selbenix.maggio.library.ui.editions.product

import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView

// snapMode is used for both axes; -1 snaps the target item to the start.
fun RecyclerView.smoothSnapToPosition(position: Int, snapMode: Int = -1) {
    val scroller = object : LinearSmoothScroller(context) {
        override fun getHorizontalSnapPreference(): Int = snapMode
        override fun getVerticalSnapPreference(): Int = snapMode
    }
    scroller.targetPosition = position
    // With no layout manager attached, nothing scrolls and no error is raised.
    layoutManager?.startSmoothScroll(scroller)
}

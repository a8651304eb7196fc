package fi.selbenix.maggio.library.ui.editions.product

import androidx.recyclerview.widget.RecyclerView

import unnamed.d96

// snapMode is used for both axes; -1 snaps the target item to the start.
fun RecyclerView.smoothSnapToPosition(position: Int, snapMode: Int = -1) {
    val scroller = object : d96(context) {
        override fun getHorizontalSnapPreference(): Int = snapMode
        override fun getVerticalSnapPreference(): Int = snapMode
    }
    scroller.targetPosition = position
    // With no layout manager attached, nothing scrolls and no error is raised.
    layoutManager?.startSmoothScroll(scroller)
}

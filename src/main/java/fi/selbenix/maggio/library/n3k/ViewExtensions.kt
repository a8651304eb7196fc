package fi.selbenix.maggio.library.n3k

import android.view.View
import android.view.ViewGroup

/** Takes the view out of its parent, if it has one, so that it can be added elsewhere. */
fun View.removeFromParent() {
    (parent as? ViewGroup)?.removeView(this)
}

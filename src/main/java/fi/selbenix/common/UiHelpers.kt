package fi.selbenix.common

import android.view.View
import android.view.ViewGroup

object UiHelpers {
    /**
     * Calls [block] for [view] and then for every view below it, parents before their children.
     * A null view visits nothing.
     */
    @JvmStatic
    fun iterateViewHierarchy(view: View?, block: (View) -> Unit) {
        view ?: return
        block(view)
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) {
                iterateViewHierarchy(view.getChildAt(i), block)
            }
        }
    }
}

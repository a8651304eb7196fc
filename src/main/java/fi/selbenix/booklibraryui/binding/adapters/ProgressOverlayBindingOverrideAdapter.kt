package fi.selbenix.booklibraryui.binding.adapters

import android.view.View
import android.widget.TextView

/** The views of a cover's progress overlay, from the library's layout or the host's own. */
interface ProgressOverlayBindingOverrideAdapter {
    val booklibraryuiProgressOverlayText: TextView
    val root: View
}

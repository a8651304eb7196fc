/*
 * Styles a TextView from optional alignment and margin settings, leaving it unchanged when the
 * setting is null. Each helper edits the view's existing layout params and then assigns them back,
 * so the new values are applied to the view.
 */
@file:JvmName("SettingsPageFragmentKt")

package fi.selbenix.maggio.library.ui

import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import android.view.ViewGroup
import fi.selbenix.common.extensions.dpToPx

// Aligns [TextView] instances to start, center, or end depending on the alignment value.
internal fun applyAlignment(view: TextView, alignment: TextAlignment?) {
    // A null alignment leaves the view untouched.
    alignment ?: return

    // Every branch overwrites this initial value.
    var gravity = Gravity.CENTER_HORIZONTAL
    when (alignment) {
        TextAlignment.Start -> {
            gravity = Gravity.START
        }
        TextAlignment.Center -> {
            gravity = Gravity.CENTER_HORIZONTAL
        }
        TextAlignment.End -> {
            gravity = Gravity.END
        }
    }

    // Text gravity positions the text inside the view, and layout gravity positions the view in
    // its parent.
    view.gravity = gravity

    // The cast requires a LinearLayout parent and throws otherwise; MATCH_PARENT width gives the
    // text gravity the full row to move in.
    val layoutParams = (view.layoutParams as LinearLayout.LayoutParams).apply {
        width = ViewGroup.LayoutParams.MATCH_PARENT
        this.gravity = gravity
    }
    view.layoutParams = layoutParams
}

// Applies vertical margins using dp values to [TextView] instances.
internal fun applyVerticalMargin(view: TextView, margin: VerticalMargin?) {
    margin ?: return

    val context = view.context
    val layoutParams = (view.layoutParams as ViewGroup.MarginLayoutParams).apply {
        // The dp value is converted to pixels and truncated by toInt, so 7.9 px becomes 7.
        topMargin = margin.topDp.toFloat().dpToPx(context).toInt()
        bottomMargin = margin.bottomDp.toFloat().dpToPx(context).toInt()
    }
    view.layoutParams = layoutParams
}

private const val DATA_STORAGE_INTERNAL = 0

private const val DATA_STORAGE_EXTERNAL = 1

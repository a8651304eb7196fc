/*
 * Helpers that apply system-bar insets to views. getSystemBarInsets installs a listener that
 * reports the system-bar insets and may consume them. It then makes sure an inset pass is
 * requested once the view is attached. updatePadding collects a StateFlow of insets in a coroutine
 * scope and copies the chosen sides into the view's padding, leaving the other sides as they are.
 */
@file:JvmName("InsetUtils")

package fi.selbenix.common.ui

import android.view.View
import androidx.core.graphics.Insets
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

@JvmOverloads
fun getSystemBarInsets(
    view: View,
    consume: Boolean = true,
    callback: (WindowInsetsCompat, Insets) -> Unit
) {
    ViewCompat.setOnApplyWindowInsetsListener(view) { _, insets ->
        callback(insets, insets.getInsets(WindowInsetsCompat.Type.systemBars()))
        // Returning CONSUMED stops the insets from reaching child views; with consume = false the
        // children still receive them.
        if (consume) WindowInsetsCompat.CONSUMED else insets
    }
    // This request asks for an inset pass, so the new listener can run without waiting for another
    // trigger.
    view.requestApplyInsetsWhenAttached()
}

fun View.requestApplyInsetsWhenAttached() {
    // A detached view has no window to dispatch insets from, so the request waits until the view
    // is attached.
    if (isAttachedToWindow) {
        requestApplyInsets()
    } else {
        addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {
                // The listener removes itself, so the request fires only on the first attachment
                // and not on later reattachments.
                v.removeOnAttachStateChangeListener(this)
                v.requestApplyInsets()
            }

            override fun onViewDetachedFromWindow(v: View) {}
        })
    }
}

fun View.updatePadding(
    stateFlow: StateFlow<Insets>,
    scope: CoroutineScope,
    insetsToUpdate: List<InsetType>
) {
    // Collection lasts as long as the scope, and each emitted value rewrites only the listed
    // sides. Every setPadding call reads the current padding, so several listed sides stack
    // instead of undoing each other, and a duplicate entry just repeats the same write.
    stateFlow.onEach { insets ->
        insetsToUpdate.forEach {
            if (it == InsetType.Top) setPadding(
                this.paddingLeft,
                insets.top,
                this.paddingRight,
                this.paddingBottom
            )
            if (it == InsetType.Bottom) setPadding(
                this.paddingLeft,
                this.paddingTop,
                this.paddingRight,
                insets.bottom
            )
            if (it == InsetType.Left) setPadding(
                insets.left,
                this.paddingTop,
                this.paddingRight,
                this.paddingBottom
            )
            if (it == InsetType.Right) setPadding(
                this.paddingLeft,
                this.paddingTop,
                insets.right,
                this.paddingBottom
            )
        }
    }.launchIn(scope)
}

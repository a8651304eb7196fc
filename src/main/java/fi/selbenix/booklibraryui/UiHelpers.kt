/*
 * Bundles host-supplied callbacks and flags for the UI: a lazy Activity getter, an optional
 * fragment opener, whether the root view sits in the host's view hierarchy, and optional
 * per-fragment insets. Construction requires an opener whenever the root view is in the host
 * hierarchy. requireValidActivity passes an Activity through only if it is neither finishing nor
 * destroyed.
 */
package fi.selbenix.booklibraryui

import android.app.Activity
import androidx.core.graphics.Insets
import androidx.fragment.app.Fragment
import kotlinx.coroutines.flow.StateFlow

class UiHelpers @JvmOverloads constructor(
    val activity: () -> Activity?,
    val externalFragmentOpener: ((Fragment) -> Unit)? = null,
    val isRootViewInHostHierarchy: Boolean = false,
    /** The content insets that a fragment's lists keep clear of (the host's bars), or null. */
    val contentInsets: ((Fragment) -> StateFlow<Insets>?)? = null,
) {
    companion object {
        @JvmStatic
        fun requireValidActivity(activity: Activity?): Activity? {
            // Returns null for a missing, finishing or destroyed Activity, so callers can check a
            // single null instead of three states.
            if (activity == null || activity.isFinishing || activity.isDestroyed) {
                return null
            }
            return activity
        }
    }

    init {
        if (isRootViewInHostHierarchy) {
            // Throws IllegalArgumentException if the root view is in the host hierarchy but no
            // opener was given.
            require(externalFragmentOpener != null)
        }
    }
}

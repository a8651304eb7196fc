/*
 * Maps a stored setting key to one of two top bar scroll behaviors, falling back to always visible
 * when the key is missing or unrecognized.
 */
package fi.selbenix.maggio.library.news

import fi.selbenix.common.Log

sealed class ArticleViewTopBarScrollBehavior {
    companion object {
        fun parse(key: String?): ArticleViewTopBarScrollBehavior =
            when (key) {
                AlwaysVisible.KEY -> AlwaysVisible
                ShrinkAndHideControlsOnScroll.KEY -> ShrinkAndHideControlsOnScroll
                // A null key falls back silently, while an unknown key such as "hide" is logged as
                // a warning and then gets the same AlwaysVisible result.
                null -> AlwaysVisible
                else -> {
                    Log.warn("Unknown ArticleViewTopBarScrollBehavior value: $key")
                    AlwaysVisible
                }
            }
    }

    object AlwaysVisible : ArticleViewTopBarScrollBehavior() {
        const val KEY = "always_visible"
    }

    object ShrinkAndHideControlsOnScroll : ArticleViewTopBarScrollBehavior() {
        const val KEY = "shrink_and_hide_controls_on_scroll"
    }
}

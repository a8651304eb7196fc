/*
 * Holds an immutable snapshot of the top bar: its config, visible buttons, toggle states, title
 * mode, close handler and location. actions combines the default, custom-button and explicit
 * callbacks into one map.
 */
package fi.selbenix.maggio.library.ui

import fi.selbenix.maggio.library.ui.config.TopBarConfig

public data class TopBarState(
    val config: TopBarConfig?,
    val buttons: List<TopBarButtonId>,
    val toggleState: Map<TopBarButtonId, Boolean> = emptyMap(),
    val titleMode: TopBarTitleMode,
    val close: (() -> Unit)? = null,
    val callbacks: Map<TopBarButtonId, () -> Unit> = emptyMap(),
    val location: TopBarLocation = TopBarLocation.Other
) {
    /**
     * Map plus lets later maps win on duplicate keys, so explicit callbacks override custom-button
     * callbacks, which override defaults. Because it is declared in the body, it is computed once
     * at construction and is left out of equals and copy comparisons.
     */
    val actions: Map<TopBarButtonId, () -> Unit> = defaultCallbacks(config) + customButtonCallbacks(config) + callbacks

    public companion object {
        /**
         * An empty, hidden bar with no config, buttons or callbacks.
         */
        public val default: TopBarState = TopBarState(
            config = null,
            buttons = emptyList(),
            toggleState = emptyMap(),
            titleMode = TopBarTitleMode.Hidden,
            close = null,
            callbacks = emptyMap(),
            location = TopBarLocation.Other,
        )
    }
}

package fi.selbenix.editions.reader.editions.compose

/**
 * @param progress Transition progress. 1f = pages layout.
 * @param state Current state of the transition.
 * @param sourceInfo Offset and size of the layout before the state transition started.
 * @param zoomedItem Offset and size of the zoomed grid item, if any.
 */
data class LayoutTransition(
    val progress: Float = 1f,
    val state: State = State.Pages,
    val sourceInfo: LayoutInfo? = null,
    val zoomedItem: ItemLayoutAttributes? = null
) {
    /**
     * Defaults pair progress 1f with Pages, so a default instance starts in the pages layout.
     */
    enum class State {
        Pages,
        Grid,
        Running
    }
}

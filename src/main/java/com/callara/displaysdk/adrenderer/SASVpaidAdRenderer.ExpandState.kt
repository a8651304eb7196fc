package com.callara.displaysdk.adrenderer

/**
 * TRANSITIONING lies between COLLAPSED and EXPANDED while a change runs.
 */
enum class ExpandState {
    COLLAPSED,
    EXPANDED,

    /**
     * Indicates that the ad is in the process of expanding or collapsing
     */
    TRANSITIONING,
}

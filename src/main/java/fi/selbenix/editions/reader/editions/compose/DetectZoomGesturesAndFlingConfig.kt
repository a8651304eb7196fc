/*
 * Gesture settings: by default double-tap is on, zoom is unlocked, and gestures can be consumed.
 */
package fi.selbenix.editions.reader.editions.compose

data class DetectZoomGesturesAndFlingConfig(
    val disableDoubleTap: () -> Boolean = { false },
    val panZoomLock: Boolean = false,
    val canConsumeGestures: () -> Boolean = { true },
)

package fi.selbenix.maggio.library.n4k

/**
 * A News4000 video asset, with [fallbackImages] to show in its place.
 */
data class News4000Video(
    val url: String,
    val mode: News4000ImageMode,
    val loop: Boolean,
    val controlsEnabled: Boolean,
    val controlStyle: String?,
    val requireExclusivePlayback: Boolean,
    val fallbackImages: List<News4000ImageSource>,
)

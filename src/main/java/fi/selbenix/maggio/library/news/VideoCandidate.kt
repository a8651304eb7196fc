/*
 * Per-video position, visibility and playability, the inputs for choosing which video plays.
 */
package fi.selbenix.maggio.library.news

internal data class VideoCandidate(
    val listIndex: NewsListIndex?,
    val visibleFraction: Double,
    val canPlay: Boolean,
)

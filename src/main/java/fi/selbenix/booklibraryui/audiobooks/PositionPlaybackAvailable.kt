/*
 * Playable position state, carrying its total and track durations.
 */
package fi.selbenix.booklibraryui.audiobooks

data class PositionPlaybackAvailable(
    val totalDuration: Long,
    val trackDuration: Long,
) : PositionPlaybackInfo() {
    override val canPlay: Boolean = true
}

package fi.selbenix.booklibraryui.audiobooks

/**
 * Whether a stored listening position can be played: PositionPlaybackAvailable with the position's
 * place in the whole book and in its track, or PositionPlaybackNotAvailable.
 */
sealed class PositionPlaybackInfo {
    abstract val canPlay: Boolean
}

/** The audiobook has no tracks yet, so no position in it can be played. */
object PositionPlaybackNotAvailable : PositionPlaybackInfo() {
    override val canPlay: Boolean = false
}

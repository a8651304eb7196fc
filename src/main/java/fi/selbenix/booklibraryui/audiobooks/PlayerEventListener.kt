/*
 * Defines the callback through which an AudiobookPlayer reports playback state changes to a
 * listener. Each state variant carries the same Info payload of album and track metadata, so
 * listeners can read titles and guids whatever the state is.
 */
package fi.selbenix.booklibraryui.audiobooks

import fi.selbenix.common.Guid
import java.util.UUID

interface PlayerEventListener {
    /**
     * The variants differ only in type, so listeners tell them apart with a when on the subtype.
     */
    sealed interface State {
        val info: Info

        data class None(override val info: Info) : State
        data class Unknown(override val info: Info) : State
        data class Buffering(override val info: Info) : State
        data class Playing(override val info: Info) : State
        data class Paused(override val info: Info) : State
        data class Stopped(override val info: Info) : State

        data class Info(
            val albumTitle: String,
            val trackTitle: String?,
            val context: AudiobookPlayerStateContext?,
            val isPerTrackMetadata: Boolean,
            val albumGuid: Guid,
            val trackGuid: Guid?,
        ) {
            companion object {

                /**
                 * Built once when the companion is first initialised, so every use of empty shares
                 * the same random albumGuid.
                 */
                val empty = Info(
                    albumTitle = "",
                    trackTitle = null,
                    context = null,
                    isPerTrackMetadata = false,
                    albumGuid = Guid.newGuid(UUID.randomUUID().toString())!!, // random placeholder guid
                    trackGuid = null,
                )
            }
        }
    }

    fun onPlaybackStateChanged(audiobookPlayer: AudiobookPlayer, state: State)
}

/*
 * Defines a closed set of playback commands, so a when over UserAction can be exhaustive without
 * an else branch.
 */
package fi.selbenix.booklibraryui.sharedaudio

import android.os.Bundle
import fi.selbenix.booklibraryui.audiobooks.RepeatMode

sealed interface UserAction {
    data object Play : UserAction
    data object Pause : UserAction
    data object Stop : UserAction
    data object SkipToPrevious : UserAction
    data object SkipToNext : UserAction
    data object FastForward : UserAction
    data object Rewind : UserAction

    /**
     * Both fields are nullable, so handlers must cope with a missing action name or a missing
     * extras Bundle.
     */
    data class CustomAction(val action: String?, val extras: Bundle?) : UserAction
    data class SkipToQueueItem(val id: Long) : UserAction
    data class SetRepeatMode(val repeatMode: RepeatMode) : UserAction
    data class SeekTo(val position: Long) : UserAction
}

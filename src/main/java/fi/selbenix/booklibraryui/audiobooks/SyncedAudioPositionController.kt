package fi.selbenix.booklibraryui.audiobooks

import android.app.Activity

/**
 * Starts playback in the player screen after choosing between this device's and another device's
 * listening position (ListeningPositionController).
 */
interface SyncedAudioPositionController {
    fun play(activity: Activity, audiobookPlayer: AudiobookPlayer)
}

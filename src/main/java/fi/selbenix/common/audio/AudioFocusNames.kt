/*
 * Maps an AudioManager focus-change code to its constant's name for log messages; a code outside
 * the six listed keeps its number, e.g. 99 gives "unknown audio focus change 99". Java callers
 * find it in AudioPlayerFocusManagerKt.
 */
@file:JvmName("AudioPlayerFocusManagerKt")

package fi.selbenix.common.audio

import android.media.AudioManager

/** The name of an AudioManager focus change, for the log. */
fun audioFocusToString(focusChange: Int): String = when (focusChange) {
    AudioManager.AUDIOFOCUS_GAIN -> "AUDIOFOCUS_GAIN"
    AudioManager.AUDIOFOCUS_GAIN_TRANSIENT -> "AUDIOFOCUS_GAIN_TRANSIENT"
    AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK -> "AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK"
    AudioManager.AUDIOFOCUS_LOSS -> "AUDIOFOCUS_LOSS"
    AudioManager.AUDIOFOCUS_LOSS_TRANSIENT -> "AUDIOFOCUS_LOSS_TRANSIENT"
    AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK -> "AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK"
    else -> "unknown audio focus change $focusChange"
}

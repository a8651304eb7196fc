/*
 * Implements Log.LogMessage by returning the string produced by a no-argument static method on
 * AudiobookAudioPlayer.
 */
package fi.selbenix.booklibraryui.audiobooks

import fi.selbenix.common.Log

class `AudiobookAudioPlayer$$ExternalSyntheticLambda0` : Log.LogMessage {
    // fi.selbenix.common.Log.LogMessage
    override fun message(): String {
        return AudiobookAudioPlayer.`$r8$lambda$sXSvhkm8pbhIck5Tdp9iceZG_Cw`()
    }
}

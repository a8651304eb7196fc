/*
 * Supplies log text by calling a single parameterless static method on AudiobookAudioPlayer.
 */
package fi.selbenix.booklibraryui.audiobooks

import fi.selbenix.common.Log

class `AudiobookAudioPlayer$$ExternalSyntheticLambda58` : Log.LogMessage {
    // fi.selbenix.common.Log.LogMessage
    override fun message(): String {
        return AudiobookAudioPlayer.`$r8$lambda$eY66XbZvoam_c6A5RAZud_w8d1g`()
    }
}

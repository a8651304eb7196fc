/*
 * Provides a Log.LogMessage whose message() delegates to a no-argument static AudiobookAudioPlayer
 * method.
 */
package fi.selbenix.booklibraryui.audiobooks

import fi.selbenix.common.Log

class `AudiobookAudioPlayer$$ExternalSyntheticLambda25` : Log.LogMessage {
    // fi.selbenix.common.Log.LogMessage
    override fun message(): String {
        return AudiobookAudioPlayer.`$r8$lambda$AfCcHsqiesv60SvkBFwSZ0xssKo`()
    }
}

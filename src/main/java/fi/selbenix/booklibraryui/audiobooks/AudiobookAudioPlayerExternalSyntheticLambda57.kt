/*
 * Returns, as a Log.LogMessage, the string from a static AudiobookAudioPlayer method that takes no
 * arguments.
 */
package fi.selbenix.booklibraryui.audiobooks

import fi.selbenix.common.Log

class `AudiobookAudioPlayer$$ExternalSyntheticLambda57` : Log.LogMessage {
    // fi.selbenix.common.Log.LogMessage
    override fun message(): String {
        return AudiobookAudioPlayer.`$r8$lambda$_XNLhkK4wX_h9FwW4HWMAl2CS6I`()
    }
}

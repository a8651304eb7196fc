/*
 * A stateless Function1 that casts its argument to TokenProvider and returns what a static
 * AudiobookAudioPlayer method returns for it.
 */
package fi.selbenix.booklibraryui.audiobooks

import fi.selbenix.common.shared.TokenProvider

class `AudiobookAudioPlayer$$ExternalSyntheticLambda14` : Function1<Any?, Any?> {
    // kotlin.jvm.functions.Function1
    override fun invoke(o: Any?): Any? {
        return AudiobookAudioPlayer.`$r8$lambda$iYByVxBzRSAVsX1dtHqPT4RHSwM`(o as TokenProvider)
    }
}

/*
 * A stateless Function1 that casts its argument to MediaPlayerWrapper and returns the result of a
 * static AudiobookAudioPlayer method.
 */
package fi.selbenix.booklibraryui.audiobooks

import fi.selbenix.booklibraryui.sharedaudio.MediaPlayerWrapper

class `AudiobookAudioPlayer$$ExternalSyntheticLambda24` : Function1<Any?, Any?> {
    // kotlin.jvm.functions.Function1
    override fun invoke(o: Any?): Any? {
        return AudiobookAudioPlayer.`$r8$lambda$x9Q_HVnfuuHfrHPf0rdOgUeczrU`(o as MediaPlayerWrapper)
    }
}

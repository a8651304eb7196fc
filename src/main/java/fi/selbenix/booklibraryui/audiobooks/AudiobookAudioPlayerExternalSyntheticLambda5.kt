/*
 * Holds a Float. When invoked, it passes the Float and the argument cast to MediaPlayerWrapper to
 * a static AudiobookAudioPlayer method.
 */
package fi.selbenix.booklibraryui.audiobooks

import fi.selbenix.booklibraryui.sharedaudio.MediaPlayerWrapper

class `AudiobookAudioPlayer$$ExternalSyntheticLambda5`(f: Float) : Function1<Any?, Any?> {
    @JvmField val `f$0`: Float = f

    // kotlin.jvm.functions.Function1
    override fun invoke(o: Any?): Any? {
        return AudiobookAudioPlayer.`$r8$lambda$MPv9sCGabRuK05kQsbVHsdpXTXg`(`f$0`, o as MediaPlayerWrapper)
    }
}

/*
 * Holds a player and passes it, with the argument cast to MediaPlayerWrapper, to a static
 * AudiobookAudioPlayer method.
 */
package fi.selbenix.booklibraryui.audiobooks

import fi.selbenix.booklibraryui.sharedaudio.MediaPlayerWrapper

class `AudiobookAudioPlayer$$ExternalSyntheticLambda44`(player: AudiobookAudioPlayer) : Function1<Any?, Any?> {
    @JvmField val `f$0`: AudiobookAudioPlayer = player

    // kotlin.jvm.functions.Function1
    override fun invoke(o: Any?): Any? {
        return AudiobookAudioPlayer.`$r8$lambda$8g_jSEg1WhyE3JuIRj4Nq7lMCAg`(`f$0`, o as MediaPlayerWrapper)
    }
}

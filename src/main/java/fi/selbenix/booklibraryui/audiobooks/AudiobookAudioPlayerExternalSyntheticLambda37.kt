/*
 * Holds a player and a Long. When invoked, it calls a static AudiobookAudioPlayer method with the
 * player, the Long and the argument cast to MediaPlayerWrapper.
 */
package fi.selbenix.booklibraryui.audiobooks

import fi.selbenix.booklibraryui.sharedaudio.MediaPlayerWrapper

class `AudiobookAudioPlayer$$ExternalSyntheticLambda37`(player: AudiobookAudioPlayer, l: Long) : Function1<Any?, Any?> {
    @JvmField val `f$0`: AudiobookAudioPlayer = player
    /**
     * The Long is stored once at construction and reused unchanged on every invocation.
     */
    @JvmField val `f$1`: Long = l

    // kotlin.jvm.functions.Function1
    override fun invoke(o: Any?): Any? {
        val l = `f$1`
        val wrapper = o as MediaPlayerWrapper
        return AudiobookAudioPlayer.`$r8$lambda$PUh9JjuPaXRciCf8EdMI7ipSnn4`(`f$0`, l, wrapper)
    }
}

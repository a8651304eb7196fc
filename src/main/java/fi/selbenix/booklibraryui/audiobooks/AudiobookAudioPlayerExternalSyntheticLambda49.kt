/*
 * Holds one player and passes it, with the argument as a MediaPlayerWrapper, to a static
 * AudiobookAudioPlayer method.
 */
package fi.selbenix.booklibraryui.audiobooks

import fi.selbenix.booklibraryui.sharedaudio.MediaPlayerWrapper

class `AudiobookAudioPlayer$$ExternalSyntheticLambda49`(player: AudiobookAudioPlayer) : Function1<Any?, Any?> {
    @JvmField val `f$0`: AudiobookAudioPlayer = player

    // kotlin.jvm.functions.Function1
    override fun invoke(o: Any?): Any? {
        return AudiobookAudioPlayer.`$r8$lambda$GrZhhVettm2UUy8eptCPMlh8llI`(`f$0`, o as MediaPlayerWrapper)
    }
}

/*
 * Holds a player and an Int. On invocation, it passes both to a static AudiobookAudioPlayer
 * method, along with the argument cast to MediaPlayerWrapper.
 */
package fi.selbenix.booklibraryui.audiobooks

import fi.selbenix.booklibraryui.sharedaudio.MediaPlayerWrapper

class `AudiobookAudioPlayer$$ExternalSyntheticLambda28`(player: AudiobookAudioPlayer, i: Int) : Function1<Any?, Any?> {
    @JvmField val `f$0`: AudiobookAudioPlayer = player
    /**
     * The Int is passed through unchanged as the method's second argument.
     */
    @JvmField val `f$1`: Int = i

    // kotlin.jvm.functions.Function1
    override fun invoke(o: Any?): Any? {
        val i = `f$1`
        val wrapper = o as MediaPlayerWrapper
        return AudiobookAudioPlayer.`$r8$lambda$K0OB88Mhl_3kxLY2X2x7i_hJjz0`(`f$0`, i, wrapper)
    }
}

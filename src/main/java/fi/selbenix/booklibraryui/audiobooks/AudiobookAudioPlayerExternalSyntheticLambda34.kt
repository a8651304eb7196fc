/*
 * Casts its argument to AudiobookAudioPlayer.PlaybackStateInfo and returns the result of a static
 * player method.
 */
package fi.selbenix.booklibraryui.audiobooks

class `AudiobookAudioPlayer$$ExternalSyntheticLambda34` : Function1<Any?, Any?> {
    // kotlin.jvm.functions.Function1
    override fun invoke(o: Any?): Any? {
        return AudiobookAudioPlayer.`$r8$lambda$kr7ZFiMALqAAWHUtVjKB6zdfe68`(o as AudiobookAudioPlayer.PlaybackStateInfo)
    }
}

/*
 * Holds a player, a TocEntry and a SingleSubject. When invoked with a Throwable, it passes all
 * three and the Throwable to a static AudiobookAudioPlayer method.
 */
package fi.selbenix.booklibraryui.audiobooks

import fi.selbenix.rxjava.subjects.SingleSubject

class `AudiobookAudioPlayer$$ExternalSyntheticLambda18`(player: AudiobookAudioPlayer, entry: TocEntry,
        subject: SingleSubject<*>) : Function1<Any?, Any?> {
    @JvmField val `f$0`: TocEntry = entry
    @JvmField val `f$1`: SingleSubject<*> = subject
    /**
     * The player is the first constructor parameter but is stored in `f$2` and passed last.
     */
    @JvmField val `f$2`: AudiobookAudioPlayer = player

    // kotlin.jvm.functions.Function1
    override fun invoke(o: Any?): Any? {
        val player = `f$2`
        // Any argument that is not a Throwable fails this cast.
        val e = o as Throwable
        return AudiobookAudioPlayer.`$r8$lambda$E_hl_TNW7FoJLr8nhidIscm2puE`(`f$0`, `f$1`, player, e)
    }
}

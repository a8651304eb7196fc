/*
 * Holds a TocEntry and an Optional. When invoked, it passes both to a static AudiobookAudioPlayer
 * method, together with the argument cast to MediaItemProvider.
 */
package fi.selbenix.booklibraryui.audiobooks

import fi.selbenix.common.Optional

class `AudiobookAudioPlayer$$ExternalSyntheticLambda10`(entry: TocEntry, optional: Optional<*>) : Function1<Any?, Any?> {
    @JvmField val `f$0`: TocEntry = entry
    @JvmField val `f$1`: Optional<*> = optional

    // kotlin.jvm.functions.Function1
    override fun invoke(o: Any?): Any? {
        val optional = `f$1`
        // The cast fails on null or on any value that is not a MediaItemProvider.
        val provider = o as MediaItemProvider
        return AudiobookAudioPlayer.`$r8$lambda$F5OZ0jpvbiK5DD05w_3Qgs79Jok`(`f$0`, optional, provider)
    }
}

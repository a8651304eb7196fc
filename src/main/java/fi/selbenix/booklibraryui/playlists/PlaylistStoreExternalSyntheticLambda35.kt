/*
 * Captures a PlaylistResponse and passes it, with each Audiobook this object is invoked on, to a
 * static PlaylistStore handler.
 */
package fi.selbenix.booklibraryui.playlists

import fi.selbenix.booklibraryui.audiobooks.Audiobook
import kotlin.jvm.functions.Function1

class `PlaylistStore$$ExternalSyntheticLambda35`(response: PlaylistResponse?) : Function1<Any?, Any?> {
    @JvmField val `f$0`: PlaylistResponse? = response

    override fun invoke(o: Any?): Any? {
        return PlaylistStore.`$r8$lambda$hTonqbuGqj7LpXQncUW1pARGRtY`(`f$0`, o as Audiobook?)
    }
}

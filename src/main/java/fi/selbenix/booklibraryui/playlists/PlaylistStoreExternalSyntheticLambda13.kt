/*
 * Captures a store and a flag, then forwards both to a static PlaylistStore handler together with
 * the Boolean it is invoked with.
 */
package fi.selbenix.booklibraryui.playlists

import kotlin.jvm.functions.Function1

class `PlaylistStore$$ExternalSyntheticLambda13`(store: PlaylistStore?, flag: Boolean) : Function1<Any?, Any?> {
    @JvmField val `f$0`: PlaylistStore? = store
    @JvmField val `f$1`: Boolean = flag

    override fun invoke(o: Any?): Any? {
        val flag = `f$1`
        // The argument must be a Boolean or null. The captured flag is fixed at construction,
        // while this value changes per call.
        val value = o as Boolean?
        return PlaylistStore.`$r8$lambda$fXYZBhHNh8tsrD8LK2Jfxj6qSzU`(`f$0`, flag, value)
    }
}

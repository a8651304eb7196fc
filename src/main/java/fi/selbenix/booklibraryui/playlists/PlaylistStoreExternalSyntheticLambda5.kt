/*
 * Captures a store and forwards it, with the Map passed at each call, to a static PlaylistStore
 * handler, returning that handler's result.
 */
package fi.selbenix.booklibraryui.playlists

import kotlin.jvm.functions.Function1

class `PlaylistStore$$ExternalSyntheticLambda5`(store: PlaylistStore?) : Function1<Any?, Any?> {
    @JvmField val `f$0`: PlaylistStore? = store

    override fun invoke(o: Any?): Any? {
        return PlaylistStore.`$r8$lambda$o9ngjE5UD4fEghfKf2LoXHzrT1M`(`f$0`, o as Map<*, *>?)
    }
}

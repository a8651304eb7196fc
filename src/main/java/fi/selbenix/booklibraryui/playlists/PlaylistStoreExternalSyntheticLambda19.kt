/*
 * Captures a store and passes it, together with the Map given at each call, to a static
 * PlaylistStore handler.
 */
package fi.selbenix.booklibraryui.playlists

import kotlin.jvm.functions.Function1

class `PlaylistStore$$ExternalSyntheticLambda19`(store: PlaylistStore?) : Function1<Any?, Any?> {
    @JvmField val `f$0`: PlaylistStore? = store

    override fun invoke(o: Any?): Any? {
        return PlaylistStore.`$r8$lambda$__Kp0_sgo4VAY9SgSa9k522imag`(`f$0`, o as Map<*, *>?)
    }
}

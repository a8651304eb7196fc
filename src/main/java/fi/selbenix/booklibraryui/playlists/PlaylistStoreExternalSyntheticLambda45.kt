/*
 * Captures a store and forwards it, with the PlaylistResponse given at each call, to a static
 * PlaylistStore handler.
 */
package fi.selbenix.booklibraryui.playlists

import kotlin.jvm.functions.Function1

class `PlaylistStore$$ExternalSyntheticLambda45`(store: PlaylistStore?) : Function1<Any?, Any?> {
    @JvmField val `f$0`: PlaylistStore? = store

    override fun invoke(o: Any?): Any? {
        return PlaylistStore.`$r8$lambda$HWaf3I_C_acaGDmV_BWNrk8cgYs`(`f$0`, o as PlaylistResponse?)
    }
}

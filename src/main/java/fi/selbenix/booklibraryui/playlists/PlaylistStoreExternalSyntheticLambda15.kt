/*
 * Captures a store and forwards it, together with the Optional passed at each call, to a static
 * PlaylistStore handler.
 */
package fi.selbenix.booklibraryui.playlists

import fi.selbenix.common.Optional
import kotlin.jvm.functions.Function1

class `PlaylistStore$$ExternalSyntheticLambda15`(store: PlaylistStore?) : Function1<Any?, Any?> {
    @JvmField val `f$0`: PlaylistStore? = store

    override fun invoke(o: Any?): Any? {
        return PlaylistStore.`$r8$lambda$7xDGg_kDmtLrxJy0E5JHDVr1sns`(`f$0`, o as Optional<*>?)
    }
}

/*
 * When invoked with Unit, passes the captured map and that Unit to a static PlaylistStore handler
 * and returns the handler's result.
 */
package fi.selbenix.booklibraryui.playlists

import kotlin.Unit
import kotlin.jvm.functions.Function1

class `PlaylistStore$$ExternalSyntheticLambda11`(map: Map<*, *>?) : Function1<Any?, Any?> {
    @JvmField val `f$0`: Map<*, *>? = map

    override fun invoke(o: Any?): Any? {
        return PlaylistStore.`$r8$lambda$7yVpJKyWTvKHqKYRlulw2QGjYAs`(`f$0`, o as Unit?)
    }
}

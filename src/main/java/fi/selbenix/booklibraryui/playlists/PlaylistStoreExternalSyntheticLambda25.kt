/*
 * Captures a store and a guid. On each call, passes them with the incoming Boolean to a static
 * PlaylistStore handler.
 */
package fi.selbenix.booklibraryui.playlists

import fi.selbenix.common.Guid
import kotlin.jvm.functions.Function1

class `PlaylistStore$$ExternalSyntheticLambda25`(store: PlaylistStore?, guid: Guid?) : Function1<Any?, Any?> {
    @JvmField val `f$0`: PlaylistStore? = store
    @JvmField val `f$1`: Guid? = guid

    override fun invoke(o: Any?): Any? {
        val guid = `f$1`
        // The argument must be a Boolean or null, or this cast throws. The guid stays fixed for
        // the object's lifetime.
        val isFaved = o as Boolean?
        return PlaylistStore.`$r8$lambda$j0SAFO3LX3RbsRrb6RYH___LvVo`(`f$0`, guid, isFaved)
    }
}

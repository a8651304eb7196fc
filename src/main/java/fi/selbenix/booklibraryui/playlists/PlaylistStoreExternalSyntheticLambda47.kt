/*
 * Captures a store, a guid and an edit, then passes them, with the Boolean given at each call, to
 * a static PlaylistStore handler.
 */
package fi.selbenix.booklibraryui.playlists

import fi.selbenix.common.Guid
import kotlin.jvm.functions.Function1

class `PlaylistStore$$ExternalSyntheticLambda47`(
    store: PlaylistStore?,
    guid: Guid?,
    edit: PlaylistEdit?
) : Function1<Any?, Any?> {
    @JvmField val `f$0`: PlaylistStore? = store
    @JvmField val `f$1`: Guid? = guid
    @JvmField val `f$2`: PlaylistEdit? = edit

    override fun invoke(o: Any?): Any? {
        val edit = `f$2`
        // The argument must be a Boolean or null. The other three values come from construction.
        val value = o as Boolean?
        return PlaylistStore.`$r8$lambda$rin6pILSVv0asI2kBID_8CzRmrs`(`f$0`, `f$1`, edit, value)
    }
}

/*
 * Captures a store and a guid and, when invoked with Unit, forwards all three to a static
 * PlaylistStore handler, returning whatever it returns.
 */
package fi.selbenix.booklibraryui.playlists

import fi.selbenix.common.Guid
import kotlin.Unit
import kotlin.jvm.functions.Function1

class `PlaylistStore$$ExternalSyntheticLambda27`(store: PlaylistStore?, guid: Guid?) : Function1<Any?, Any?> {
    @JvmField val `f$0`: PlaylistStore? = store
    @JvmField val `f$1`: Guid? = guid

    override fun invoke(o: Any?): Any? {
        val guid = `f$1`
        // The argument only signals that an event happened. A non-Unit value throws here.
        val unit = o as Unit?
        return PlaylistStore.`$r8$lambda$IOjUOwGTeYHr889HR5668f_YqtY`(`f$0`, guid, unit)
    }
}

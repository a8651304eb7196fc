/*
 * Captures a store and a guid and, when invoked with Unit, forwards them to a different static
 * PlaylistStore handler than the one in PlaylistStoreExternalSyntheticLambda27.
 */
package fi.selbenix.booklibraryui.playlists

import fi.selbenix.common.Guid
import kotlin.Unit
import kotlin.jvm.functions.Function1

class `PlaylistStore$$ExternalSyntheticLambda29`(store: PlaylistStore?, guid: Guid?) : Function1<Any?, Any?> {
    @JvmField val `f$0`: PlaylistStore? = store
    @JvmField val `f$1`: Guid? = guid

    override fun invoke(o: Any?): Any? {
        val guid = `f$1`
        val unit = o as Unit?
        return PlaylistStore.`$r8$lambda$_PIAwpx5XHU_DH83OMB79awf6wk`(`f$0`, guid, unit)
    }
}

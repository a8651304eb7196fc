/*
 * Captures a store, a guid, an edit, a flag and a SingleEmitter. It acts as a one-argument error
 * callback that hands all of them, plus the Throwable it receives, to a static PlaylistStore
 * handler.
 */
package fi.selbenix.booklibraryui.playlists

import fi.selbenix.common.Guid
import fi.selbenix.rxjava.SingleEmitter
import kotlin.jvm.functions.Function1

class `PlaylistStore$$ExternalSyntheticLambda10`(
    store: PlaylistStore?,
    guid: Guid?,
    edit: PlaylistEdit?,
    flag: Boolean,
    emitter: SingleEmitter<*>?
) : Function1<Any?, Any?> {
    /**
     * Field order differs from constructor order: f$0 is the flag. The handler receives, in order,
     * the flag, the store, the emitter, the guid, the edit and then the error.
     */
    @JvmField val `f$0`: Boolean = flag
    @JvmField val `f$1`: PlaylistStore? = store
    @JvmField val `f$2`: SingleEmitter<*>? = emitter
    @JvmField val `f$3`: Guid? = guid
    @JvmField val `f$4`: PlaylistEdit? = edit

    override fun invoke(o: Any?): Any? {
        val edit = `f$4`
        // A non-Throwable argument fails this cast. A null argument passes through as null.
        val error = o as Throwable?
        return PlaylistStore.`$r8$lambda$6Gwk8rXyvdjMIgmOslkwLX_Ourc`(`f$0`, `f$1`, `f$2`, `f$3`, edit, error)
    }
}

/*
 * Captures a store and an edit, then forwards both to a static PlaylistStore handler with the
 * Boolean it is invoked with.
 */
package fi.selbenix.booklibraryui.playlists

import kotlin.jvm.functions.Function1

class `PlaylistStore$$ExternalSyntheticLambda39`(store: PlaylistStore?, edit: PlaylistEdit?) : Function1<Any?, Any?> {
    @JvmField val `f$0`: PlaylistStore? = store
    @JvmField val `f$1`: PlaylistEdit? = edit

    override fun invoke(o: Any?): Any? {
        val edit = `f$1`
        val actionChanged = o as Boolean?
        return PlaylistStore.`$r8$lambda$d4HaItNkZvQJMBp3WCdK_ZyvN_8`(`f$0`, edit, actionChanged)
    }
}

/*
 * Holds no state. Each invoke passes its Unit argument to one static PlaylistStore handler, so any
 * number of calls behave the same.
 */
package fi.selbenix.booklibraryui.playlists

import kotlin.Unit
import kotlin.jvm.functions.Function1

class `PlaylistStore$$ExternalSyntheticLambda38` : Function1<Any?, Any?> {
    override fun invoke(o: Any?): Any? {
        return PlaylistStore.`$r8$lambda$Jcukx1nHdxvS4TX6gOCT14R0Jh4`(o as Unit?)
    }
}

/*
 * Combines two callbacks behind one class id. Id 0 forwards a PlaylistResponse to a PlaylistStore
 * handler. Any other id looks up a lazy layout item's position by key, reading the item provider
 * afresh on every call.
 */
package fi.selbenix.booklibraryui.playlists

import androidx.compose.foundation.lazy.layout.LazyLayoutItemProvider
import androidx.compose.foundation.lazy.layout.LazyLayoutSemanticsModifierNode
import kotlin.jvm.functions.Function1

class `PlaylistStore$$ExternalSyntheticLambda33`(captured: Any?, classId: Int) : Function1<Any?, Any?> {
    @JvmField val `$r8$classId`: Int = classId
    @JvmField val `f$0`: Any? = captured

    override fun invoke(o: Any?): Any? {
        val captured = `f$0`
        // Several lambdas share this class; the class id picks the body.
        when (`$r8$classId`) {
            // This branch returns the handler's result directly. Control never reaches the key
            // search below.
            0 -> return PlaylistStore.`$r8$lambda$h8wme0uK7xJSUTIY0ED4GHs3fvo`(captured as PlaylistStore?, o as PlaylistResponse?)
            else -> {
                // Index of the item whose key equals the argument, or -1.
                val provider = (captured as LazyLayoutSemanticsModifierNode).itemProviderLambda
                    .invoke() as LazyLayoutItemProvider
                val itemCount = provider.itemCount
                // Linear scan in index order, so the first match wins. With keys a, b, c and
                // argument b, it returns 1. With argument d, or with zero items, it returns -1.
                for (index in 0 until itemCount) {
                    if (provider.getKey(index) == o) {
                        return index
                    }
                }
                return -1
            }
        }
    }
}

/*
 * Serves three callbacks through one captured value and a class id. Id 0 is an error callback for
 * a SingleSubject, and id 1 produces a dispose object for a lazy layout item's content. Any other
 * id forwards an Optional to a News3000FragmentController handler.
 */
package fi.selbenix.booklibraryui.playlists

import androidx.compose.foundation.lazy.layout.`LazyLayoutItemContentFactory$CachedItemContent`
import androidx.compose.foundation.lazy.layout.`LazyLayoutItemContentFactory$CachedItemContent$createContentLambda$lambda$0$0$0$$inlined$onDispose$1`
import androidx.compose.runtime.DisposableEffectScope
import fi.selbenix.common.Optional
import fi.selbenix.maggio.library.news.News3000FragmentController
import fi.selbenix.rxjava.subjects.SingleSubject
import kotlin.jvm.functions.Function1

class `PlaylistStore$$ExternalSyntheticLambda21`(captured: Any?, classId: Int) : Function1<Any?, Any?> {
    @JvmField val `$r8$classId`: Int = classId
    @JvmField val `f$0`: Any? = captured

    override fun invoke(o: Any?): Any? {
        val captured = `f$0`
        // Several lambdas share this class; the class id picks the body.
        return when (`$r8$classId`) {
            // Id 0 casts the captured value to SingleSubject and the argument to Throwable, then
            // lets the PlaylistStore handler decide what to do with the error.
            0 -> PlaylistStore.`$r8$lambda$hIrz8oPbXPcieoRewcBr_DwxZ_w`(captured as SingleSubject<*>?, o as Throwable?)
            1 -> {
                // Branch 1 checks that the argument is a DisposableEffectScope. It returns a new
                // onDispose object built from the captured CachedItemContent, and that object is
                // the value of this invoke call.
                val content = captured as `LazyLayoutItemContentFactory$CachedItemContent`?
                val scope = o as DisposableEffectScope?
                `LazyLayoutItemContentFactory$CachedItemContent$createContentLambda$lambda$0$0$0$$inlined$onDispose$1`(content)
            }
            else -> News3000FragmentController.`$r8$lambda$52hoxJ0dZjxQgSX86nF1Yqny0_4`(
                captured as News3000FragmentController?,
                o as Optional<*>?
            )
        }
    }
}

/*
 * Shares one class between two callbacks by class id. Id 0 pairs a captured Optional with a Unit
 * event for PlaylistStore. Any other id passes a Set to a News3000ListController handler.
 */
package fi.selbenix.booklibraryui.playlists

import fi.selbenix.common.Optional
import fi.selbenix.maggio.library.news.News3000ListController
import kotlin.Unit
import kotlin.jvm.functions.Function1

class `PlaylistStore$$ExternalSyntheticLambda3`(captured: Any?, classId: Int) : Function1<Any?, Any?> {
    @JvmField val `$r8$classId`: Int = classId
    @JvmField val `f$0`: Any? = captured

    override fun invoke(o: Any?): Any? {
        val captured = `f$0`
        // Several lambdas share this class; the class id picks the body.
        return when (`$r8$classId`) {
            // In this branch the captured value itself is the Optional, not a store. Any id other
            // than 0 expects a News3000ListController and a Set instead.
            0 -> PlaylistStore.`$r8$lambda$1oIyPXVZRLq_6pBfsQb9J27bIXc`(captured as Optional<*>?, o as Unit?)
            else -> News3000ListController.`$r8$lambda$RE3NB0FxHbHC5_jLSNWHBeaR8pU`(
                captured as News3000ListController?,
                o as Set<*>?
            )
        }
    }
}

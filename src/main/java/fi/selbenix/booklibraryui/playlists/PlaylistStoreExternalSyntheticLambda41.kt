/*
 * Selects among three callbacks by class id. Id 0 gives a PlaylistStore handler a
 * PlaylistResponse. Id 1 sends an EditionsReaderEvent to EditionsReaderController, and any other
 * id sends Unit to News3000ListController.
 */
package fi.selbenix.booklibraryui.playlists

import fi.selbenix.editions.reader.editions.EditionsReaderController
import fi.selbenix.editions.reader.editions.analytics.EditionsReaderEvent
import fi.selbenix.maggio.library.news.News3000ListController
import kotlin.Unit
import kotlin.jvm.functions.Function1

class `PlaylistStore$$ExternalSyntheticLambda41`(captured: Any?, classId: Int) : Function1<Any?, Any?> {
    @JvmField val `$r8$classId`: Int = classId
    @JvmField val `f$0`: Any? = captured

    override fun invoke(o: Any?): Any? {
        val captured = `f$0`
        // Several lambdas share this class; the class id picks the body.
        return when (`$r8$classId`) {
            // The captured value's expected type changes with the id. Only id 0 treats it as a
            // PlaylistStore.
            0 -> PlaylistStore.`$r8$lambda$iToMY0M4bZAq43QWaGEiYN53HfQ`(captured as PlaylistStore?, o as PlaylistResponse?)
            // Id 1 is the only EditionsReaderController case. Ids 2 and up all fall to the final
            // branch.
            1 -> EditionsReaderController.`$r8$lambda$UTJz_x7mtEx2eo_LTZP3rur_KCM`(
                captured as EditionsReaderController?,
                o as EditionsReaderEvent?
            )
            else -> News3000ListController.`$r8$lambda$4XfXODYbkn17pDdvoTlyNWeljy4`(
                captured as News3000ListController?,
                o as Unit?
            )
        }
    }
}

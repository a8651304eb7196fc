/*
 * Chooses between two callbacks by class id. Id 0 gives a PlaylistStore handler a
 * PlaylistResponse, and any other id hands a MotionEvent to a News3000ListController handler.
 */
package fi.selbenix.booklibraryui.playlists

import android.view.MotionEvent
import fi.selbenix.maggio.library.news.News3000ListController
import kotlin.jvm.functions.Function1

class `PlaylistStore$$ExternalSyntheticLambda43`(captured: Any?, classId: Int) : Function1<Any?, Any?> {
    @JvmField val `$r8$classId`: Int = classId
    @JvmField val `f$0`: Any? = captured

    override fun invoke(o: Any?): Any? {
        val captured = `f$0`
        // Several lambdas share this class; the class id picks the body.
        return when (`$r8$classId`) {
            // The argument must be a PlaylistResponse for id 0 and a MotionEvent otherwise.
            0 -> PlaylistStore.`$r8$lambda$mi7jzfp8hCZB4Ljy1jCLQ9U0BIk`(captured as PlaylistStore?, o as PlaylistResponse?)
            else -> News3000ListController.`$r8$lambda$R0LkuAPO9NlP_OOz_EACzRbR1KM`(
                captured as News3000ListController?,
                o as MotionEvent?
            )
        }
    }
}

/*
 * Bundles one captured object with a class id so that a single Function1 type can stand for two
 * different one-argument callbacks. Each callback takes a Unit argument. On invoke, the captured
 * value and the argument are cast and passed to a static handler.
 */
package fi.selbenix.booklibraryui.playlists

import fi.selbenix.maggio.library.news.News3000FragmentController
import kotlin.Unit
import kotlin.jvm.functions.Function1

class `PlaylistStore$$ExternalSyntheticLambda1`(captured: Any?, classId: Int) : Function1<Any?, Any?> {
    @JvmField val `$r8$classId`: Int = classId
    @JvmField val `f$0`: Any? = captured

    override fun invoke(o: Any?): Any? {
        val captured = `f$0`
        // Several lambdas share this class; the class id picks the body.
        return when (`$r8$classId`) {
            // Id 0 casts the captured value to PlaylistResponse. Every other id, not only 1, takes
            // the News3000FragmentController branch. The nullable casts let null through, but an
            // object of the wrong type throws ClassCastException.
            0 -> PlaylistStore.`$r8$lambda$jOyK8faIu21SxnjBOSeWabjSgxQ`(captured as PlaylistResponse?, o as Unit?)
            else -> News3000FragmentController.`$r8$lambda$9HAHNceJv_KMDCK5Tn7P5MJr_Ts`(
                captured as News3000FragmentController?,
                o as Unit?
            )
        }
    }
}

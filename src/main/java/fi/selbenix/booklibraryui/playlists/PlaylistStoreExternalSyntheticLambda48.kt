/*
 * Adapts a captured Function1 to the rxjava Function interface by class id. Each apply passes the
 * function and the raw argument to one of two static handlers.
 */
package fi.selbenix.booklibraryui.playlists

import fi.selbenix.maggio.library.news.News3000ListController
import fi.selbenix.rxjava.functions.Function
import kotlin.jvm.functions.Function1
import kotlin.time.`InstantKt$$ExternalSyntheticLambda4`

class `PlaylistStore$$ExternalSyntheticLambda48`(function: Function1<*, *>?, classId: Int) : Function<Any?, Any?> {
    @JvmField val `$r8$classId`: Int = classId
    @JvmField val `f$0`: Function1<*, *>? = function

    override fun apply(o: Any?): Any? {
        val function = `f$0`
        // Several lambdas share this class; the class id picks the body.
        return when (`$r8$classId`) {
            // Id 0 pairs with a PlaylistStore$$ExternalSyntheticLambda47 holding store, guid and
            // edit. Other ids need InstantKt$$ExternalSyntheticLambda4, and a wrong type throws
            // ClassCastException.
            0 -> PlaylistStore.`$r8$lambda$dylofu7Xr2z3CRNL_vlZTIDHOLs`(
                function as `PlaylistStore$$ExternalSyntheticLambda47`?,
                o
            )
            else -> News3000ListController.`$r8$lambda$B44mGwy0Dt3dzLIIDmTuHlCVBC0`(
                function as `InstantKt$$ExternalSyntheticLambda4`?,
                o
            )
        }
    }
}

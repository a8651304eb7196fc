/*
 * Wraps a captured Function1 as an rxjava Function by class id, so it can sit inside apply-based
 * operators. apply forwards the function and the uncast argument to a static handler.
 */
package fi.selbenix.booklibraryui.playlists

import fi.selbenix.maggio.library.news.News3000ListController
import fi.selbenix.rxjava.functions.Function
import kotlin.jvm.functions.Function1
import kotlin.time.`InstantKt$$ExternalSyntheticLambda1`

class `PlaylistStore$$ExternalSyntheticLambda46`(function: Function1<*, *>?, classId: Int) : Function<Any?, Any?> {
    @JvmField val `$r8$classId`: Int = classId
    @JvmField val `f$0`: Function1<*, *>? = function

    override fun apply(o: Any?): Any? {
        val function = `f$0`
        // Several lambdas share this class; the class id picks the body.
        return when (`$r8$classId`) {
            // Id 0 needs a PlaylistStore$$ExternalSyntheticLambda45, the store-capturing callback.
            // Other ids need InstantKt$$ExternalSyntheticLambda1. The cast is checked only when
            // apply runs.
            0 -> PlaylistStore.`$r8$lambda$7tKUNJXqeJ_FctRGWB12RxRqUcA`(
                function as `PlaylistStore$$ExternalSyntheticLambda45`?,
                o
            )
            else -> News3000ListController.`$r8$lambda$I2cNw6eWkhDASaxm_soWAC9bVy8`(
                function as `InstantKt$$ExternalSyntheticLambda1`?,
                o
            )
        }
    }
}

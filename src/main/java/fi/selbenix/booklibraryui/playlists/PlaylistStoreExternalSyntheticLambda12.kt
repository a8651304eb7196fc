/*
 * Adapts a captured Kotlin Function1 to the rxjava Function interface. Code that expects apply()
 * can then use it. apply passes the captured function and the raw argument to one of two static
 * handlers chosen by class id.
 */
package fi.selbenix.booklibraryui.playlists

import fi.selbenix.editions.internal.entitlements.DownloadInfoProvider
import fi.selbenix.editions.internal.entitlements.`DownloadInfoProvider$$ExternalSyntheticLambda2`
import fi.selbenix.rxjava.functions.Function
import kotlin.jvm.functions.Function1

class `PlaylistStore$$ExternalSyntheticLambda12`(function: Function1<*, *>?, classId: Int) : Function<Any?, Any?> {
    @JvmField val `$r8$classId`: Int = classId
    @JvmField val `f$0`: Function1<*, *>? = function

    override fun apply(o: Any?): Any? {
        val function = `f$0`
        // Several lambdas share this class; the class id picks the body.
        return when (`$r8$classId`) {
            // The field is typed only as Function1, so the narrower cast here is checked at call
            // time. Id 0 needs the PlaylistStore$$ExternalSyntheticLambda11 wrapping a map, and
            // any other id needs a DownloadInfoProvider$$ExternalSyntheticLambda2. A mismatch
            // throws ClassCastException.
            0 -> PlaylistStore.`$r8$lambda$wkoK4sLWENB3wDOrDQntgk5GD_0`(
                function as `PlaylistStore$$ExternalSyntheticLambda11`?,
                o
            )
            else -> DownloadInfoProvider.`$r8$lambda$Stu1OuWDXK1S_27xjwO_8gyFcKs`(
                function as `DownloadInfoProvider$$ExternalSyntheticLambda2`?,
                o
            )
        }
    }
}

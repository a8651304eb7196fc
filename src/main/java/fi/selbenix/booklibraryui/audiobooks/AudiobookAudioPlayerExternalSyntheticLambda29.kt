/*
 * Wraps a captured Function1 as an rxjava Function. The apply method chooses between two static
 * methods by `$r8$classId`, passing each the captured function and the incoming value.
 */
package fi.selbenix.booklibraryui.audiobooks

import fi.selbenix.maggio.library.news.photogallery.PhotoGalleryAnalyticsKt
import fi.selbenix.maggio.library.news.photogallery.`PhotoGalleryAnalyticsKt$$ExternalSyntheticLambda0`
import fi.selbenix.rxjava.functions.Function

class `AudiobookAudioPlayer$$ExternalSyntheticLambda29`(function: Function1<Any?, Any?>, i: Int) : Function<Any?, Any?> {
    @JvmField val `$r8$classId`: Int = i
    @JvmField val `f$0`: Function1<Any?, Any?> = function

    // fi.selbenix.rxjava.functions.Function
    override fun apply(o: Any?): Any? {
        val i = `$r8$classId`
        val function = `f$0`
        return when (i) {
            // Id 0 requires the captured function to be an
            // AudiobookAudioPlayer$$ExternalSyntheticLambda28, and other ids require a
            // PhotoGalleryAnalyticsKt$$ExternalSyntheticLambda0. Because the cast happens only
            // inside the chosen branch, the mismatch fails only at apply time.
            0 -> AudiobookAudioPlayer.`$r8$lambda$RtLcZg_KfblQFSztshdtxe_06tc`(function as `AudiobookAudioPlayer$$ExternalSyntheticLambda28`,
                    o)
            else -> PhotoGalleryAnalyticsKt.`$r8$lambda$8CuHwuYgJeI_zhoVdIfSjzpqrY8`(function as `PhotoGalleryAnalyticsKt$$ExternalSyntheticLambda0`,
                    o)
        }
    }
}

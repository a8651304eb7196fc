/*
 * Holds one Parcelable and a selector id, and routes each invocation to one of two static methods.
 * Each method receives the Parcelable cast to the type that its branch expects.
 */
package fi.selbenix.booklibraryui.audiobooks

import android.os.Parcelable
import fi.selbenix.booklibraryui.feed.AppContentProvider
import fi.selbenix.booklibraryui.readbookslist.BookCompletionListener
import fi.selbenix.common.Guid
import fi.selbenix.common.Optional

class `AudiobookAudioPlayer$$ExternalSyntheticLambda16`(parcelable: Parcelable, i: Int) : Function1<Any?, Any?> {
    @JvmField val `$r8$classId`: Int = i
    @JvmField val `f$0`: Parcelable = parcelable

    // kotlin.jvm.functions.Function1
    override fun invoke(o: Any?): Any? {
        val i = `$r8$classId`
        val parcelable = `f$0`
        // Id 0 treats the pair as TocEntry and Optional, and any other id treats it as Guid and
        // AppContentProvider. If the constructor argument does not match the id, the cast fails
        // when the function is invoked.
        return when (i) {
            0 -> AudiobookAudioPlayer.`$r8$lambda$sDFxAe4CvTYh2oRZgLVaM37cID8`(parcelable as TocEntry, o as Optional<*>)
            else -> BookCompletionListener.`$r8$lambda$kqzUgAeWlwWBiIzRnwGR2NSBo5Y`(parcelable as Guid,
                    o as AppContentProvider)
        }
    }
}

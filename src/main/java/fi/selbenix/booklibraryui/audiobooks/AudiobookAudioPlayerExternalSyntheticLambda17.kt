/*
 * Adapts a captured Function1 into an rxjava Function. The apply method passes the captured
 * function and the incoming value to one of two static methods, chosen by `$r8$classId`.
 */
package fi.selbenix.booklibraryui.audiobooks

import fi.selbenix.booklibraryui.readbookslist.BookCompletionListener
import fi.selbenix.rxjava.functions.Function

class `AudiobookAudioPlayer$$ExternalSyntheticLambda17`(function: Function1<Any?, Any?>, i: Int) : Function<Any?, Any?> {
    @JvmField val `$r8$classId`: Int = i
    @JvmField val `f$0`: Function1<Any?, Any?> = function

    // fi.selbenix.rxjava.functions.Function
    override fun apply(o: Any?): Any? {
        val i = `$r8$classId`
        // This cast runs before the id is checked, so under either id a Function1 of any other
        // class fails here.
        val lambda = `f$0` as `AudiobookAudioPlayer$$ExternalSyntheticLambda16`
        return when (i) {
            0 -> AudiobookAudioPlayer.`$r8$lambda$ov4AYuHdSGoiqR3Y6uwYy5Kk2MQ`(lambda, o)
            else -> BookCompletionListener.`$r8$lambda$T3LPDTppScRi7Gz50ET05f7iZkY`(lambda, o)
        }
    }
}

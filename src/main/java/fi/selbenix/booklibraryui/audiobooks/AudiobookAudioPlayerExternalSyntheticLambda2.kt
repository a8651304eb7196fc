/*
 * A two-way Function1. With id 0, it passes a captured AudiobookAudioPlayer and a Unit argument to
 * a static player method. With any other id, it passes a captured ReadingListViewController and a
 * ReadingListController to a static method on that controller.
 */
package fi.selbenix.booklibraryui.audiobooks

import fi.selbenix.booklibraryui.readinglist.ReadingListController
import fi.selbenix.booklibraryui.readinglist.ReadingListViewController

class `AudiobookAudioPlayer$$ExternalSyntheticLambda2`(o: Any, i: Int) : Function1<Any?, Any?> {
    @JvmField val `$r8$classId`: Int = i
    @JvmField val `f$0`: Any = o

    // kotlin.jvm.functions.Function1
    override fun invoke(o: Any?): Any? {
        val i = `$r8$classId`
        val o1 = `f$0`
        // The captured object is only cast inside a branch, so its runtime type must match the id
        // chosen at construction.
        return when (i) {
            0 -> AudiobookAudioPlayer.`$r8$lambda$hOg2yWwzzXzb_QebBhkUs_s0vWI`(o1 as AudiobookAudioPlayer, o as Unit)
            else -> ReadingListViewController.`$r8$lambda$KClEB50Bu9__Y38zL__hkcyMNKw`(o1 as ReadingListViewController,
                    o as ReadingListController)
        }
    }
}

/*
 * Chooses by classId between notifying the captured fragment of a Unit event and reporting a
 * captured audiobook player error to a listener passed in as the argument.
 */
package fi.selbenix.booklibraryui.fragments

import fi.selbenix.booklibraryui.audiobooks.AudiobookPlayer
import fi.selbenix.booklibraryui.audiobooks.AudiobookPlayerControllerCallback
import fi.selbenix.booklibraryui.audiobooks.AudiobookPlayerError
import kotlin.Unit

class BookDetailsFragmentLambda32(
    @JvmField val captured: Any?,
    // Selects which of the merged callbacks this instance runs.
    @JvmField val classId: Int,
) : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? =
        when (classId) {
            0 -> BookDetailsFragment.onUnit(
                captured as BookDetailsFragment,
                p1 as kotlin.Unit,
            )
            else -> AudiobookPlayerControllerCallback.onError(
                captured as AudiobookPlayerError,
                p1 as AudiobookPlayer.Listener,
            )
        }
}

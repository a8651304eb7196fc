/*
 * A two-way Function1. Id 0 passes a captured AudiobookAudioPlayer and a PlaybackStateInfo
 * argument to a static player method. Any other id treats the captured object as a
 * SelectionManager and the argument as its new container coordinates.
 */
package fi.selbenix.booklibraryui.audiobooks

import androidx.compose.foundation.text.selection.SelectionManager
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.layout.LayoutCoordinates

class `AudiobookAudioPlayer$$ExternalSyntheticLambda40`(o: Any, i: Int) : Function1<Any?, Any?> {
    @JvmField val `$r8$classId`: Int = i
    @JvmField val `f$0`: Any = o

    // kotlin.jvm.functions.Function1
    override fun invoke(o: Any?): Any? {
        val i = `$r8$classId`
        val o1 = `f$0`
        return when (i) {
            0 -> AudiobookAudioPlayer.`$r8$lambda$5Y83KcgoBXKaa9PESL1aXDEnF9E`(o1 as AudiobookAudioPlayer,
                    o as AudiobookAudioPlayer.PlaybackStateInfo)
            else -> {
                val manager = o1 as SelectionManager
                // The coordinates may be null, and they are stored on the manager even when
                // nothing else changes.
                val coordinates = o as LayoutCoordinates?
                manager.containerLayoutCoordinates = coordinates
                // Handles and toolbar are only repositioned while the manager has focus and an
                // active selection.
                if (manager.hasFocus && manager.selection != null) {
                    val offset: Offset? = if (coordinates != null) {
                        // Maps the container's local origin into window space. Null coordinates
                        // give a null offset, which still takes part in the comparison below.
                        coordinates.localToWindow(Offset.Zero)
                    } else {
                        null
                    }
                    // An unchanged window offset, for example (10, 20) before and after, skips the
                    // handle and toolbar updates.
                    if (manager.previousPosition != offset) {
                        manager.previousPosition = offset
                        manager.updateHandleOffsets()
                        manager.updateSelectionToolbar()
                    }
                }
                // Unit is the Function1 result for this branch.
                Unit
            }
        }
    }
}

/*
 * Turns two captured values into a one-argument function that forwards to one of two static
 * helpers, casting the captures and the argument to that helper's parameter types.
 */
package fi.selbenix.editions.reader.editions.compose

import androidx.compose.runtime.MutableState
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.unit.IntSize
import fi.selbenix.booklibraryui.playlists.PlaylistsAudiobooksGateway

// Shared lambda class; classId selects which captured lambda body runs.
class `EditionsReaderKt$$ExternalSyntheticLambda11`(
    @JvmField val classId: Int,
    @JvmField val first: Any?,
    @JvmField val second: Any?
) : (Any?) -> Any? {

    @Suppress("UNCHECKED_CAST")
    override fun invoke(p1: Any?): Any? {
        // Any classId other than 0 takes the playlists branch, which expects a List, a gateway and
        // a Unit argument; a mismatched type throws ClassCastException.
        return when (classId) {
            0 -> EditionsReaderKt.`$r8$lambda$CBOGkh2srn8tqiMwLUhxF_BGbVw`(
                first as MutableState<LayoutCoordinates>,
                second as MutableState<IntSize>,
                p1 as LayoutCoordinates
            )
            else -> PlaylistsAudiobooksGateway.`$r8$lambda$OLb_LqL488TOHIp9egZ1Tr07H_c`(
                first as List<*>,
                second as PlaylistsAudiobooksGateway,
                p1 as Unit
            )
        }
    }
}

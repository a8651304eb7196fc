/*
 * Immutable audiobook playback position: file index, offset inside that file and overall progress,
 * parcelable and serializable; beginning is all zeros.
 */
package fi.selbenix.booklibraryui.audiobooks

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.Serializable

@Serializable
@Parcelize
public data class Position(
    public val fileIndex: Int,
    public val positionInFile: Long,
    public val progress: Double,
) : Parcelable, java.io.Serializable {
    public companion object {
        public val beginning: Position = Position(0, 0, 0.0)
    }
}

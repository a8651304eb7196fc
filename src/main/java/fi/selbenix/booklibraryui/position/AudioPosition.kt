/*
 * Gson model of an audio position with snake_case keys, convertible both ways with audiobooks
 * Position: fileIndex becomes trackIndex and positionInFile becomes trackTime.
 */
package fi.selbenix.booklibraryui.position

import com.google.gson.annotations.SerializedName
import fi.selbenix.booklibraryui.audiobooks.Position

data class AudioPosition(
    @SerializedName("track_index") val trackIndex: Int,
    @SerializedName("track_time") val trackTime: Long,
    val progress: Double,
) {
    companion object {
        fun fromPosition(position: Position) =
            AudioPosition(position.fileIndex, position.positionInFile, position.progress)
    }

    /**
     * Builds a new Position on every access.
     */
    val position: Position
        get() = Position(trackIndex, trackTime, progress)
}

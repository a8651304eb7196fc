/*
 * Moves a possibly null position into a given file, and restarts it from that file's start when it
 * lies within ten seconds of the file's end.
 */
package fi.selbenix.booklibraryui.audiobooks

import kotlin.math.abs

internal fun Position?.adjustedPosition(positionFileIndex: Int, durationSeconds: Int?): Position {
    val positionToSave = this
    return if (positionToSave != null) {
        // Seconds become milliseconds; a null duration gives 0, so a position within the first
        // 10000 ms also resets to the start.
        val delta = (durationSeconds ?: 0) * 1000L
        // A position near the end of the file restarts from the beginning
        if (isDeltaCloseToCompletion(positionToSave.positionInFile, delta)) {
            positionToSave.copy(fileIndex = positionFileIndex, positionInFile = 0, progress = 0.0)
        } else {
            positionToSave.copy(fileIndex = positionFileIndex)
        }
    } else {
        Position(positionFileIndex, 0, 0.0)
    }
}

internal const val DELTA_CLOSE_TO_COMPLETION: Long = 10 * 1000

/**
 * Example: a=595000, b=600000 gives 5000, which is at most 10000, so true.
 */
internal fun isDeltaCloseToCompletion(a: Long, b: Long): Boolean =
    abs(a - b) <= DELTA_CLOSE_TO_COMPLETION

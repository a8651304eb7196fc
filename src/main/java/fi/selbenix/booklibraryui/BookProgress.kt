/*
 * Reduces up to three stored positions to one progress value between 0 and 1. Each present source
 * gives a fraction and each absent source gives 0.0. The largest fraction wins and is then
 * clamped.
 */
package fi.selbenix.booklibraryui

import fi.selbenix.booklibraryui.audiobooks.Position
import fi.selbenix.booklibraryui.books.PositionMarker
import fi.selbenix.booklibraryui.epub3.Epub3Locator

class BookProgress(
    positionMarker: PositionMarker?,
    audiobookPosition: Position?,
    epub3Locator: Epub3Locator?,
    isCompleted: Boolean
) {
    val progress: Double = combinedProgress(positionMarker, audiobookPosition, epub3Locator, isCompleted)

    companion object {

        private fun audiobookProgress(audiobookPosition: Position?, isCompleted: Boolean): Double {
            return audiobookPosition?.progress?.let { progress(it, isCompleted) } ?: 0.0
        }

        private fun epub3Progress(epub3Locator: Epub3Locator?, isCompleted: Boolean): Double {
            return epub3Locator?.totalProgression?.let { progress(it, isCompleted) } ?: 0.0
        }

        private fun epubProgress(positionMarker: PositionMarker?, isCompleted: Boolean): Double {
            return positionMarker?.progress?.let { progress(it, isCompleted) } ?: 0.0
        }

        // For a completed book, a near-zero reading becomes 1.0, so 0.00005 gives 1.0, while 0.4
        // stays 0.4.
        private fun progress(rawProgress: Double, isCompleted: Boolean): Double {
            if (!isCompleted) {
                return rawProgress
            }
            if (rawProgress < 0.0001) { // 0.01%
                return 1.0
            }
            return rawProgress
        }

        fun combinedProgress(
            positionMarker: PositionMarker?,
            audiobookPosition: Position?,
            epub3Locator: Epub3Locator?,
            isCompleted: Boolean
        ): Double {
            val epubProgress = epubProgress(positionMarker, isCompleted)
            val audiobookProgress = audiobookProgress(audiobookPosition, isCompleted)
            val epub3Progress = epub3Progress(epub3Locator, isCompleted)

            // For example, epub 0.3, audiobook 0.5 and no epub3 locator give 0.5. If the book is
            // completed but has no positions at all, the result is still 0.0.
            val progressAcrossAllTypes = maxOf(epubProgress, audiobookProgress, epub3Progress)
            if (progressAcrossAllTypes < 0) {
                return 0.0
            }
            if (progressAcrossAllTypes > 1) {
                return 1.0
            }
            return progressAcrossAllTypes
        }

        // Both bounds are exclusive: 0.0001 and 1.0 do not count as reading, and completed books
        // never do.
        fun isCurrentlyReading(progress: Double, isCompleted: Boolean): Boolean {
            return 0.0001 < progress && progress < 1.0 && !isCompleted
        }
    }
}

/*
 * Maps a width and height size to a portrait or landscape orientation with a lowercase text label.
 */
package fi.selbenix.editions.reader.editions.analytics

import android.graphics.PointF

enum class EditionsReaderOrientation(val description: String) {
    Portrait("portrait"),
    Landscape("landscape");

    companion object {
        fun fromSize(size: PointF): EditionsReaderOrientation {
            // Only a strictly taller-than-wide size is Portrait, so a square such as 100x100
            // counts as Landscape.
            return if (size.x < size.y) Portrait else Landscape
        }
    }
}

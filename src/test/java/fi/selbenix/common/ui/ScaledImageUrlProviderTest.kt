/*
 * Checks the query parameters ScaledImageUrlProvider adds to an image URL. The size is multiplied
 * by the scale factor, so 300×200 at scale 2 gives width=600&height=400. The mode is written in
 * lower case, and a focus point adds center_x and center_y.
 */
package fi.selbenix.common.ui

import fi.selbenix.common.IntSize
import fi.selbenix.common.ui.ScaledImageUrlProvider.ScaledImageMode
import org.junit.Assert.assertEquals
import org.junit.Test

class ScaledImageUrlProviderTest {
    @Test
    fun theSizeInPixelsTheModeAndTheFocusGoInTheQuery() {
        assertEquals(
            "https://img.example/a.jpg?width=600&height=400&mode=fit",
            ScaledImageUrlProvider.scaledImageUrl("https://img.example/a.jpg", IntSize(300, 200), 2, ScaledImageMode.FIT),
        )
        // A side of 0 stays unconstrained; an existing query is kept and a fragment stays last.
        assertEquals(
            "https://img.example/a.jpg?v=2&width=320&mode=stretch#top",
            ScaledImageUrlProvider.scaledImageUrl("https://img.example/a.jpg?v=2#top", 320, 0, ScaledImageMode.STRETCH, 1),
        )
        assertEquals(
            "https://img.example/a.jpg?width=100&height=100&mode=crop&center_x=0.25&center_y=0.75",
            ScaledImageUrlProvider.scaledImageUrl("https://img.example/a.jpg", IntSize(100, 100), 1, ScaledImageMode.CROP, 0.25, 0.75),
        )
        // centeredImageUrl adds only the focus point, and the floats 0.5f and 0.1f print as 0.5
        // and 0.1.
        assertEquals(
            "https://img.example/a.jpg?center_x=0.5&center_y=0.1",
            ScaledImageUrlProvider.centeredImageUrl("https://img.example/a.jpg", 0.5f, 0.1f),
        )
    }
}

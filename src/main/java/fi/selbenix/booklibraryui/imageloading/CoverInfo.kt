/*
 * Describes a cover by its source URL, its original pixel size and the drawable to show when there
 * is no URL, and scales that size to a new width.
 */
package fi.selbenix.booklibraryui.imageloading

import androidx.annotation.DrawableRes
import fi.selbenix.common.IntSize
import java.net.URL

data class CoverInfo(
    val url: URL?,
    val width: Int,
    val height: Int,
    @DrawableRes val fallbackDrawable: Int,
) {
    fun resizedDimensions(toWidth: Int): IntSize {
        return CoverImageLoading.coverDimensions(
            toWidth,
            width,
            height,
        )
    }

    companion object {
        val empty = CoverInfo(
            url = null,
            width = 0,
            height = 0,
            fallbackDrawable = FALLBACK_DEFAULT,
        )

        /**
         * Because it is square, it resizes to a square, so resizedDimensions(100) gives 100x100.
         */
        val emptyPlaylist = CoverInfo(
            url = null,
            width = 256,
            height = 256,
            fallbackDrawable = FALLBACK_PLAYLIST,
        )
    }
}

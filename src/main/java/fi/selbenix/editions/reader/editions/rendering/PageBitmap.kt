package fi.selbenix.editions.reader.editions.rendering

import android.graphics.Bitmap
import fi.selbenix.editions.reader.rendering.TiledBitmap

/** Rendering result for either a whole bitmap or a set of tiles. */
sealed interface PageBitmap {
    /** A complete rendering for a page. */
    data class Image(val bitmap: Bitmap) : PageBitmap

    /** A page rendering made of tiles. */
    data class TiledImage(val tiledBitmap: TiledBitmap) : PageBitmap
}

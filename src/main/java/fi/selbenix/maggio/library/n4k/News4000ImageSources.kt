/*
 * Bundles an image loader with optional suspend bitmap lookups and an optional precache callback.
 */
package fi.selbenix.maggio.library.n4k

import android.graphics.Bitmap
import coil3.ImageLoader

/**
 * Both lookups default to returning null.
 */
class News4000ImageSources(
    val imageLoader: ImageLoader,
    val localImage: suspend (String) -> Bitmap? = { null },
    val largestLocalImageIgnoringQuery: suspend (String) -> Bitmap? = { null },
    val precacheImages: ((List<String>) -> Unit)? = null
)

package fi.selbenix.maggio.library.n4k

import coil3.ImageLoader

/**
 * Local lookups default to returning null, so only imageLoader must be supplied.
 */
class News4000ImageSources(
    val imageLoader: ImageLoader,
    val localImage: suspend (String) -> Any? = { null },
    val largestLocalImageIgnoringQuery: suspend (String) -> Any? = { null },
    val precacheImages: Function1<*, *>? = null
)

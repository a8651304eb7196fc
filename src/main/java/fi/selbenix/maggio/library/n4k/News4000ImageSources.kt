package fi.selbenix.maggio.library.n4k

import unnamed.ha5

/**
 * Local lookups default to returning null, so only imageLoader must be supplied.
 */
class News4000ImageSources(
    val imageLoader: ha5,
    val localImage: suspend (String) -> Any? = { null },
    val largestLocalImageIgnoringQuery: suspend (String) -> Any? = { null },
    val precacheImages: Function1<*, *>? = null
)

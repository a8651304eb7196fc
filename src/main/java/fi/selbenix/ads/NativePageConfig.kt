package fi.selbenix.ads

import fi.selbenix.common.IntSize

/** One page of a native multi-page ad: its image, its links and an optional scroll button. */
data class NativePageConfig(
    val image: Image,
    val links: List<Link>,
    val animatedScrollButton: String?,
) {
    data class Image(val name: String, val size: IntSize)

    sealed class Link {
        abstract val url: String
    }

    /** A link over a rectangle given in fractions of the image. */
    data class LinkRect(override val url: String, val rect: DoubleRect) : Link()

    /** A link drawn as its own image. */
    data class LinkImage(override val url: String, val image: String) : Link()
}

data class NativePageConfigs(val configs: List<NativePageConfig>) {
    companion object {
        fun empty(): NativePageConfigs = NativePageConfigs(emptyList())
    }
}

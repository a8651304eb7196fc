/*
 * Turns display image nodes into sized image URLs according to each image's size parameters.
 * SCREEN images are fitted into a square whose side is the longer screen dimension, then cropped.
 * LAYOUT images use their own size and mode, and NONE returns the original URL. Every sized
 * request goes through makeUrl, which rounds the size up and hands it to a replaceable
 * ScaledURLMaker. The default maker builds the URL with ScaledImageUrlProvider.
 */
package fi.selbenix.maggio.library.news

import fi.selbenix.common.IntSize
import fi.selbenix.common.appconfig.n3k.ImageNode
import fi.selbenix.common.ui.ScaledImageUrlProvider
import fi.selbenix.maggio.library.n3k.DisplayItem
import fi.selbenix.maggio.library.n3k.Size
import java.net.URL
import kotlin.math.max

class News3000ImageURLMaker(
    private val scaledURLMaker: ScaledURLMaker = ScaledURLMaker.default,
    screenSize: Size,
    private val screenScale: Int,
) {
    /**
     * The square uses the longer side, so 1080x1920 becomes 1920x1920 and the fit is the same in
     * either orientation.
     */
    private var screenSize: Size = Size(
        max(screenSize.width, screenSize.height),
        max(screenSize.width, screenSize.height),
    )

    /**
     * Returns null when the image has no URL or when the maker returns null.
     */
    fun urlForImage(image: DisplayItem.Image): URL? =
        image.url?.let { url ->
            when (image.sizeParameters) {
                ImageNode.SizeParameters.SCREEN ->
                    makeUrl(
                        url,
                        image.size.aspectFitInEnclosing(screenSize),
                        screenScale,
                        ScaledImageUrlProvider.ScaledImageMode.CROP,
                    )
                ImageNode.SizeParameters.LAYOUT ->
                    layoutUrl(url, image.size, screenScale, image.mode.scaledImageMode)
                ImageNode.SizeParameters.NONE ->
                    url
            }
        }

    // layout size
    private fun layoutUrl(imageUrl: URL, size: Size, scale: Int, mode: ScaledImageUrlProvider.ScaledImageMode): URL? {
        return makeUrl(imageUrl, size, scale, mode)
    }

    /**
     * Public variant that takes a caller-chosen scale and mode instead of screenScale and the
     * image's own mode.
     */
    fun layoutUrl(
        image: DisplayItem.Image,
        scale: Int,
        mode: ScaledImageUrlProvider.ScaledImageMode,
    ): URL? =
        image.url?.let { url -> layoutUrl(url, image.size, scale, mode) }

    /**
     * The size is rounded up before it is passed to the maker.
     */
    private fun makeUrl(
        imageUrl: URL,
        size: Size,
        scale: Int,
        mode: ScaledImageUrlProvider.ScaledImageMode,
    ): URL? =
         scaledURLMaker.call(imageUrl, size.rounded(Size.RoundMode.UP), scale, mode)

    /**
     * Stores the size exactly as given, without the squaring that the constructor applies.
     */
    fun updateScreenSize(screenSize: Size) {
        this.screenSize = screenSize
    }

    data class ScaledURLMaker(
        val call: (imageURL: URL, size: Size, scale: Int, mode: ScaledImageUrlProvider.ScaledImageMode) -> URL?,
    ) {
        companion object {
            val default = ScaledURLMaker(
                call = { imageURL, size, scale, mode ->
                    try {
                        val imageUrl = ScaledImageUrlProvider.scaledImageUrl(
                            url = imageURL.toString(),
                            size = IntSize(
                                size.width.toInt(),
                                size.height.toInt(),
                            ),
                            scale = scale.toInt(),
                            mode = mode,
                        )
                        URL(imageUrl)
                    } catch (e: Exception) {
                        null
                    }
                },
            )
        }
    }
}

package fi.selbenix.common.ui

import fi.selbenix.common.IntSize

/**
 * Makes the address of a server-scaled copy of an image: the image's URL with the wanted size in
 * pixels (points times [scale]), the scaling mode and an optional focus point added as query
 * parameters. A side of 0 is left unconstrained. The focus point is given as fractions of the
 * image's width and height.
 */
object ScaledImageUrlProvider {

    enum class ScaledImageMode(internal val parameter: String) {
        FIT("fit"),
        CROP("crop"),
        STRETCH("stretch"),
    }

    fun scaledImageUrl(
        url: String,
        size: IntSize,
        scale: Int,
        mode: ScaledImageMode,
        centerX: Number? = null,
        centerY: Number? = null,
    ): String = withParameters(
        url,
        sizeParameters(size.width, size.height, scale, mode) +
            if (centerX != null && centerY != null) centerParameters(centerX, centerY) else emptyList(),
    )

    fun scaledImageUrl(
        imageUrl: String,
        width: Int,
        height: Int,
        mode: ScaledImageMode = ScaledImageMode.FIT,
        scale: Int,
    ): String = withParameters(imageUrl, sizeParameters(width, height, scale, mode))

    fun centeredImageUrl(url: String, centerX: Number, centerY: Number): String =
        withParameters(url, centerParameters(centerX, centerY))

    private fun sizeParameters(width: Int, height: Int, scale: Int, mode: ScaledImageMode): List<String> =
        listOfNotNull(
            if (width > 0) "width=${width * scale}" else null,
            if (height > 0) "height=${height * scale}" else null,
            "mode=${mode.parameter}",
        )

    private fun centerParameters(centerX: Number, centerY: Number): List<String> =
        listOf("center_x=$centerX", "center_y=$centerY")

    /** Adds [parameters] to the query of [url], before any fragment. */
    private fun withParameters(url: String, parameters: List<String>): String {
        val fragmentStart = url.indexOf('#').takeIf { it >= 0 } ?: url.length
        val base = url.substring(0, fragmentStart)
        val separator = when {
            !base.contains('?') -> "?"
            base.endsWith('?') || base.endsWith('&') -> ""
            else -> "&"
        }
        return base + separator + parameters.joinToString("&") + url.substring(fragmentStart)
    }
}

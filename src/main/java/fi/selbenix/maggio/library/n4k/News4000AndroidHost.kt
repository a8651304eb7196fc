/*
 * Implements News4000Host on Android and answers its measurement, date-formatting and image-URL
 * requests with platform APIs. Sizes move between dp and px through News4000Scale: font sizes go
 * to Paint in px, and pixel results come back as dp. Text measuring goes to News4000TextLayout and
 * news4000MeasureTextWidth, using the same fonts and scale. Image URLs are built by
 * ScaledImageUrlProvider.
 */
package fi.selbenix.maggio.library.n4k

import android.graphics.Paint
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.icu.text.DateFormat
import android.icu.text.SimpleDateFormat
import fi.selbenix.common.ui.ScaledImageUrlProvider
import fi.selbenix.maggio.library.n3k.AssetAccess
import java.util.Date
import java.util.Locale
import kotlin.math.ceil

class News4000AndroidHost(
    private val assetAccess: AssetAccess,
    private val fonts: News4000Fonts,
    private val scale: News4000Scale,
    private val imageDpr: Int,
) : News4000Host {
    /**
     * For a bitmap-backed asset, each pixel dimension is divided by the asset's image scale, so
     * 300 px at scale 3 gives 100. Other drawables use their intrinsic size converted to dp. An
     * asset that isn't found gives null.
     */
    override fun assetImageSize(assetName: String): News4000Size? =
        assetAccess.image(assetName)?.let { drawable ->
            (drawable as? BitmapDrawable)?.bitmap?.let { bitmap ->
                val imageScale = assetAccess.imageScale(assetName)
                News4000Size(bitmap.width.toDouble() / imageScale, bitmap.height.toDouble() / imageScale)
            } ?: News4000Size(scale.dp(drawable.intrinsicWidth), scale.dp(drawable.intrinsicHeight))
        }


    override fun fontMetrics(fontUri: String, size: Double): News4000FontMetrics {
        val paint = Paint()
        paint.typeface = fonts.typeface(fontUri)
        paint.textSize = scale.px(size).toFloat()
        val platformMetrics = paint.fontMetrics
        val rect = Rect()
        // Cap height is the pixel bounds height of "H", converted back to dp. Line height is
        // descent minus ascent (ascent is negative) plus leading.
        paint.getTextBounds("H", 0, 1, rect)

        return News4000FontMetrics(
            capHeight = scale.dp(rect.height()),
            pointSize = size,
            lineHeight = scale.dp(platformMetrics.descent - platformMetrics.ascent + platformMetrics.leading),
        )
    }

    override fun formatDate(
        epochMillis: Double,
        format: String,
        isUnicodeFormat: Boolean,
    ): String {
        // A Unicode format is treated as a skeleton and localized to the default locale. Any other
        // format is a literal pattern, rendered with the US locale.
        val formatter = (if (isUnicodeFormat) {
            DateFormat.getInstanceForSkeleton(format, Locale.getDefault())
        } else {
            SimpleDateFormat(format, Locale.US)
        })

        return formatter.format(Date(epochMillis.toLong()))
    }

    override fun makeAppDataUrl(relativePath: String): String =
        relativePath

    /**
     * NaN or infinite focus coordinates return the URL unchanged.
     */
    override fun makeCenteredImageUrl(
        url: String,
        focusCenterX: Double,
        focusCenterY: Double,
    ): String =
        if (!focusCenterX.isFinite() || !focusCenterY.isFinite()) {
            url
        } else {
            ScaledImageUrlProvider.centeredImageUrl(
                url,
                focusCenterX.toFloat(),
                focusCenterY.toFloat(),
            )
        }

    /**
     * A non-finite size, or a size below 1 on either axis, returns the original URL unscaled.
     */
    override fun makeScaledImageUrl(
        url: String,
        overridingWidth: Double,
        overridingHeight: Double,
        mode: News4000ImageMode,
    ): String? =
        if (
            !overridingWidth.isFinite() ||
            !overridingHeight.isFinite() ||
            overridingWidth < 1.0 ||
            overridingHeight < 1.0
        ) {
            url
        } else {
            // Sizes round up, so 99.2 becomes 100. FILL maps to the provider's CROP mode.
            ScaledImageUrlProvider.scaledImageUrl(
                url,
                ceil(overridingWidth).toInt(),
                ceil(overridingHeight).toInt(),
                when (mode) {
                    News4000ImageMode.FIT -> ScaledImageUrlProvider.ScaledImageMode.FIT
                    News4000ImageMode.FILL -> ScaledImageUrlProvider.ScaledImageMode.CROP
                },
                imageDpr,
            )
        }

    override fun measureTextHeight(
        text: News4000Text,
        width: Double,
        lineLimit: Int,
    ): News4000TextMeasurement {
        // A full layout is built on every call, and only its measurement is returned.
        val layout = News4000TextLayout.create(text, width, lineLimit, fonts, scale)
        return layout.measurement
    }

    override fun measureTextWidth(text: News4000Text, width: Double): News4000Size =
        news4000MeasureTextWidth(text, width, fonts, scale)
}

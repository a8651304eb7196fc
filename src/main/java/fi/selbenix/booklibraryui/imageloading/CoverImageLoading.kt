/*
 * Loads book cover images into ImageViews through a shared Coil ImageLoader, with each call
 * building one request whose target is the given view. Cover URLs are first passed through
 * ScaledImageUrlProvider with the requested target width and height at scale 1. A null URL either
 * loads a fallback drawable or skips loading, depending on the method. The companion computes
 * proportional cover dimensions, which CoverInfo reuses.
 */
package fi.selbenix.booklibraryui.imageloading

import android.content.Context
import android.widget.ImageView
import androidx.annotation.DrawableRes
import coil3.ImageLoader
import coil3.request.target
import coil3.request.transformations
import coil3.size.Dimension
import coil3.size.Size
import fi.selbenix.booklibraryui.R
import fi.selbenix.common.IntSize
import fi.selbenix.common.extensions.buildAndEnqueue
import fi.selbenix.common.ui.ScaledImageUrlProvider
import java.net.URL

/**
 * Holds no state beyond the injected loader, and each method only enqueues requests and returns
 * without waiting for the image.
 */
class CoverImageLoading(
    private val coil: ImageLoader,
) {

    fun loadCover(
        url: URL?,
        view: ImageView,
        targetWidth: Int,
        targetHeight: Int,
        sizeWidth: Int? = null,
        sizeHeight: Int? = null,
        @DrawableRes fallbackDrawable: Int = R.drawable.booklibraryui_missing_cover,
    ) {
        if (url != null) {
            val scaledUrl =
                    ScaledImageUrlProvider.scaledImageUrl(
                        imageUrl = url.toString(),
                        width = targetWidth,
                        height = targetHeight,
                        scale = 1,
                    )
            coil.buildAndEnqueue(context = view.context) {
                data(scaledUrl)
                // An explicit request size is set only when both dimensions are given, so passing
                // just one of them has no effect.
                if (sizeWidth != null && sizeHeight != null) {
                    size(
                            Size(
                                    Dimension(sizeWidth),
                                    Dimension(sizeHeight),
                            ),
                    )
                }
                target(view)
            }
        } else {
            // A null URL still enqueues a request, this time for the fallback drawable, so the
            // view is given the fallback image.
            coil.buildAndEnqueue(context = view.context) {
                data(fallbackDrawable)
                target(view)
            }
        }
    }

    fun loadBlurredCover(
        context: Context?,
        url: URL?,
        view: ImageView,
        targetWidth: Int,
        targetHeight: Int,
    ) {
        // If either value is null, nothing is enqueued and the view keeps whatever it already
        // shows.
        if (context != null && url != null) {
            val scaledUrl =
                    ScaledImageUrlProvider.scaledImageUrl(
                        imageUrl = url.toString(),
                        width = targetWidth,
                        height = targetHeight,
                        scale = 1,
                    )

            coil.buildAndEnqueue(context = view.context) {
                data(scaledUrl)
                transformations(
                    BlurTransformation(
                        view.context,
                        targetWidth,
                        targetHeight,
                    ),
                )
                target(view)
            }
        }
    }

    fun loadImage(
        url: String?,
        targetSize: Int,
        view: ImageView,
    ) {
        url ?: return
        coil.buildAndEnqueue(context = view.context) {
            data(url)

            target(view)
            // Width is fixed to targetSize while height is Undefined, so only the width constrains
            // the requested size.
            size(
                    Size(
                            Dimension(targetSize),
                            Dimension.Undefined,
                    ),
            )
        }
    }

    companion object {
        fun coverDimensions(
            targetWidth: Int,
            originalWidth: Int,
            originalHeight: Int,
        ): IntSize {
            // Height scales by the same factor as width. For example, targetWidth 200 with a
            // 400x600 original gives ratio 0.5 and a result of 200x300. An originalWidth of zero
            // or less gives height 0 instead of dividing by zero, and toInt truncates any
            // fraction.
            val ratio = if (originalWidth > 0) targetWidth.toFloat() / originalWidth else 0f
            return IntSize(
                targetWidth,
                (originalHeight.toFloat() * ratio).toInt(),
            )
        }
    }
}

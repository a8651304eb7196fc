package fi.selbenix.maggio.library.ui

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.util.Size
import android.widget.ImageView
import coil3.request.error
import coil3.request.placeholder
import coil3.request.target
import fi.selbenix.common.extensions.buildAndEnqueue
import fi.selbenix.common.rx.success
import fi.selbenix.maggio.library.Provider
import kotlin.math.roundToInt

/** The display's size for sizing images, and image loading into views with placeholders. */
object ImageLoading {
    /** The display's size in pixels. */
    fun displaySize(context: Context): Size {
        val metrics = context.resources.displayMetrics
        return Size(metrics.widthPixels, metrics.heightPixels)
    }

    /** The display's size in density-independent pixels. */
    fun displaySizeDP(context: Context): Size {
        val metrics = context.resources.displayMetrics
        return Size((metrics.widthPixels / metrics.density).roundToInt(), (metrics.heightPixels / metrics.density).roundToInt())
    }

    /**
     * Loads [url] into [imageView] with the app's main image loader; a grey placeholder shows
     * while it loads, when it fails and when there is no URL.
     */
    fun loadImageWithPlaceholders(url: String?, imageView: ImageView) {
        val placeholder = ColorDrawable(Color.LTGRAY)
        if (url.isNullOrEmpty()) {
            imageView.setImageDrawable(placeholder)
            return
        }
        imageView.setImageDrawable(placeholder)
        Provider.imageLoading.single.success { imageLoading ->
            imageLoading.mainImageLoader.buildAndEnqueue(imageView.context) {
                data(url)
                placeholder(placeholder)
                error(placeholder)
                target(imageView)
            }
        }
    }
}

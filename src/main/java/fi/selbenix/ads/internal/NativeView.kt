package fi.selbenix.ads.internal

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Rect
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import fi.selbenix.ads.Ad
import fi.selbenix.ads.DoubleRect
import fi.selbenix.ads.NativePageConfig
import java.io.File
import java.util.concurrent.Executor
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * One page of a native ad: the page image from the ad's folder, fitted and centred in the view,
 * its image links drawn over it and its optional animated scroll button at the image's bottom.
 * A tap inside a link's area reports the link's URL. Image layers hold their bitmaps only between
 * loadImageLayers and unloadImageLayers.
 */
@SuppressLint("ViewConstructor")
internal class NativeView(
    context: Context,
    private val ad: Ad,
    private val configuration: NativePageConfig,
    private val listener: Listener,
    private val executor: Executor,
    private val isTouchInterceptionEnabled: Boolean,
) : FrameLayout(context) {

    interface Listener {
        fun onPageChange(position: Int)
        fun onLinkClick(url: String)
    }

    /** Each loaded layer with its area in fractions of the page image. */
    private val layers = mutableListOf<Pair<BaseImageLayer, DoubleRect>>()
    private var scrollIndicator: BaseImageLayer? = null
    private var scrollIndicatorHidden = false

    private val tapDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onDown(e: MotionEvent): Boolean = true

        override fun onSingleTapUp(e: MotionEvent): Boolean {
            val url = linkAt(e.x, e.y) ?: return false
            executor.execute { listener.onLinkClick(url) }
            return true
        }
    })

    /** The page image's rectangle in this view, fitted and centred; null before the view has a size. */
    val imageRect: Rect?
        get() {
            val size = configuration.image.size
            if (width <= 0 || height <= 0 || size.width <= 0 || size.height <= 0) return null
            val scale = min(width.toDouble() / size.width, height.toDouble() / size.height)
            val imageWidth = (size.width * scale).roundToInt()
            val imageHeight = (size.height * scale).roundToInt()
            val left = (width - imageWidth) / 2
            val top = (height - imageHeight) / 2
            return Rect(left, top, left + imageWidth, top + imageHeight)
        }

    fun loadImageLayers() {
        if (layers.isNotEmpty()) return
        addLayer(configuration.image.name, DoubleRect.full())
        configuration.links.filterIsInstance<NativePageConfig.LinkImage>().forEach { addLayer(it.image, DoubleRect.full()) }
        configuration.animatedScrollButton?.let { name ->
            scrollIndicator = BaseImageLayer(context, File(ad.dir, name)).also {
                it.visibility = if (scrollIndicatorHidden) View.GONE else View.VISIBLE
                addView(it, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
            }
        }
    }

    fun unloadImageLayers() {
        layers.forEach { (layer, _) -> layer.dispose(); removeView(layer) }
        layers.clear()
        scrollIndicator?.let { it.dispose(); removeView(it) }
        scrollIndicator = null
    }

    fun hideScrollIndicator() {
        scrollIndicatorHidden = true
        scrollIndicator?.visibility = View.GONE
    }

    fun dispose() {
        unloadImageLayers()
    }

    private fun addLayer(name: String, area: DoubleRect) {
        val layer = BaseImageLayer(context, File(ad.dir, name)).apply { scaleType = ImageView.ScaleType.FIT_XY }
        layers.add(layer to area)
        addView(layer, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    private fun areaIn(image: Rect, area: DoubleRect): Rect {
        val left = image.left + (area.x * image.width()).roundToInt()
        val top = image.top + (area.y * image.height()).roundToInt()
        return Rect(left, top, left + (area.width * image.width()).roundToInt(), top + (area.height * image.height()).roundToInt())
    }

    /** The URL of the last link whose area holds the point, a link drawn as an image covering the page. */
    private fun linkAt(x: Float, y: Float): String? {
        val image = imageRect ?: return null
        return configuration.links.lastOrNull { link ->
            val area = when (link) {
                is NativePageConfig.LinkRect -> link.rect
                is NativePageConfig.LinkImage -> DoubleRect.full()
            }
            areaIn(image, area).contains(x.toInt(), y.toInt())
        }?.url
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        val image = imageRect ?: return
        layers.forEach { (layer, area) ->
            val rect = areaIn(image, area)
            layer.measure(
                MeasureSpec.makeMeasureSpec(rect.width(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(rect.height(), MeasureSpec.EXACTLY),
            )
            layer.layout(rect.left, rect.top, rect.right, rect.bottom)
        }
        scrollIndicator?.let {
            val indicatorLeft = image.centerX() - it.measuredWidth / 2
            it.layout(indicatorLeft, image.bottom - it.measuredHeight, indicatorLeft + it.measuredWidth, image.bottom)
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!isTouchInterceptionEnabled) return false
        return tapDetector.onTouchEvent(event)
    }
}

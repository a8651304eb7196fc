/*
 * Delivers drawables for bundled assets and for remote URLs. For a remote URL, deliver can be
 * called several times, each time with a better image. loadRemoteImage first checks the Coil
 * memory cache. An exact key hit is delivered synchronously and no job starts. Otherwise the
 * largest cached variant sharing the URL part before '?' is shown, and loading stops if isFinal
 * accepts it. The coroutine then tries a local copy, then a local variant or a blur hash, before
 * executing the real request. keysWithoutQuery holds a grouping of cache keys that calls share
 * until the main handler clears it.
 */
package fi.selbenix.maggio.library.n4k

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable

import fi.selbenix.common.IntSize
import fi.selbenix.common.coroutines.launchWithOuterScope
import fi.selbenix.common.utils.AndroidVersionUtils
import fi.selbenix.maggio.library.n3k.AssetAccess
import fi.selbenix.maggio.library.util.BlurHashDecoder
import fi.selbenix.maggio.library.util.SkipScale

import kotlin.math.abs
import kotlin.math.ceil
import coil3.ImageLoader
import coil3.asDrawable
import coil3.memory.MemoryCache
import coil3.request.ImageRequest
import coil3.request.SuccessResult
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive


public class News4000ImageLoader(
    private val context: Context,
    private val assetAccess: AssetAccess,
    private val sources: News4000ImageSources,
    private val scope: CoroutineScope,
    private val scale: News4000Scale,
) {

    private val mainHandler = AndroidVersionUtils.mainLooperHandler()
    private var keysWithoutQuery: Map<String, List<MemoryCache.Key>>? = null

    public fun assetImage(imageName: String): Drawable? {
        // A new mutated drawable from the constant state lets callers change it without affecting
        // other users of the asset; without a constant state the original is returned.
        return assetAccess.image(imageName)?.let { it.constantState?.newDrawable()?.mutate() ?: it }
    }

    public fun assetImageScale(imageName: String): Int {
        return assetAccess.imageScale(imageName)
    }

    public val coil: ImageLoader
        get() = sources.imageLoader

    public fun loadRemoteImage(
        url: String,
        frameSize: News4000Size,
        mode: News4000ImageMode,
        placeholder: News4000ImagePlaceholder?,
        deliver: (Drawable, News4000ImageDelivery) -> Unit,
    ): Job? {
        // Frame dimensions become whole pixels rounded up and never below 1, so a scaled width of
        // 250.5 px becomes 251 and 0 becomes 1.
        val widthPx = ceil(scale.px(frameSize.width)).toInt().coerceAtLeast(1)
        val heightPx = ceil(scale.px(frameSize.height)).toInt().coerceAtLeast(1)

        val memoryCache = sources.imageLoader.memoryCache
        val largestCached = if (memoryCache != null) {
            // The full URL is the key, matching memoryCacheKey(url) in the requests below, so this
            // loader's own finished loads are found here.
            val cachedExactImage = memoryCache[MemoryCache.Key(url)]
            if (cachedExactImage != null) {
                deliver(
                    cachedExactImage.image.asDrawable(context.resources),
                    News4000ImageDelivery.EXACT,
                )
                // Null tells the caller no job runs, since deliver has already been called
                // synchronously.
                return null
            }
            memoryCache.largestImageIgnoringQuery(url)
        } else {
            null
        }

        // A cached variant with another query is shown at once as a placeholder, and it ends
        // loading only when it covers the frame.
        largestCached?.let { image ->
            deliver(
                image.image.asDrawable(context.resources),
                News4000ImageDelivery.PLACEHOLDER,
            )
            if (isFinal(image.image.width, image.image.height, widthPx, heightPx, mode)) {
                return null
            }
        }

        // Every delivery inside the job checks isActive, so nothing is delivered after the job is
        // cancelled.
        return scope.launchWithOuterScope {
            // Load local image, if available
            val localImage = sources.localImage(url)
            if (localImage != null) {
                if (isActive) {
                    deliver(drawable(localImage), News4000ImageDelivery.EXACT)
                }
                return@launchWithOuterScope
            }

            val largePlaceholder = sources.largestLocalImageIgnoringQuery(url)
            if (!isActive) return@launchWithOuterScope

            // The blur hash is decoded only when no memory-cached or local variant was shown, so a
            // real image is never followed by a blur.
            if (largePlaceholder != null) {
                deliver(drawable(largePlaceholder), News4000ImageDelivery.PLACEHOLDER)
            } else if (largestCached == null && placeholder != null) {
                blurHashImage(placeholder, frameSize, mode)?.let { image ->
                    deliver(drawable(image), News4000ImageDelivery.BLUR_HASH)
                }
            }

            // Load actual image
            val request = ImageRequest.Builder(context)
                .data(url)
                .size(widthPx, heightPx)
                .memoryCacheKey(url)
                .build()

            // A failed result delivers nothing, leaving the last delivered placeholder in place.
            val result = sources.imageLoader.execute(request)
            if (result is SuccessResult && isActive) {
                deliver(
                    result.image.asDrawable(context.resources),
                    News4000ImageDelivery.EXACT,
                )
            }
        }
    }

    public fun precache(urls: List<String>) {
        val memoryCache = sources.imageLoader.memoryCache
        // With no memory cache, every URL counts as uncached.
        val uncached = urls.filter { url -> memoryCache?.get(MemoryCache.Key(url)) == null }
        if (uncached.isEmpty()) return

        // When the precacheImages hook is set, it replaces the default enqueuing entirely.
        val precacheImages = sources.precacheImages
        if (precacheImages != null) {
            precacheImages(uncached)
            return
        }
        for (url in uncached) {
            val imageLoader = sources.imageLoader
            // The URL is used as the cache key so that the exact lookup in loadRemoteImage can
            // find the result.
            imageLoader.enqueue(ImageRequest.Builder(context).data(url).memoryCacheKey(url).build())
        }
    }

    // A cached image is final when it covers the frame and, unless fitting, matches its aspect ratio.
    private fun isFinal(
        imageWidth: Int,
        imageHeight: Int,
        widthPx: Int,
        heightPx: Int,
        mode: News4000ImageMode,
    ): Boolean {
        // A one-pixel tolerance absorbs rounding. For a 200x100 frame, a 400x200 image gives
        // 200*200/400-100 = 0 and is final in any mode, while a 400x400 image is off by 100 and is
        // final only for FIT.
        if (imageWidth >= widthPx - 1 && imageHeight >= heightPx - 1) {
            return mode == News4000ImageMode.FIT ||
                abs(imageHeight.toDouble() * widthPx / imageWidth - heightPx) <= 1.0
        }
        return false
    }

    private fun MemoryCache.largestImageIgnoringQuery(key: String): MemoryCache.Value? {
        // Lookup uses the same key before '?' that keys were grouped by.
        val candidates = keysWithoutQuery()[key.substringBefore('?')] ?: emptyList()
        return candidates
            .mapNotNull { this[it] }
            .maxByOrNull { it.image.width.toLong() * it.image.height }
    }

    private fun MemoryCache.keysWithoutQuery(): Map<String, List<MemoryCache.Key>> {
        // One grouping is reused until the reset posted to the main handler runs, so calls in the
        // same burst share one scan of the keys and later calls regroup.
        keysWithoutQuery?.let { return it }

        // The cache hands out a copy of its strong and weak keys, so grouping never iterates a set
        // that is being modified.
        val keys: Iterable<MemoryCache.Key> = this.keys
        // Keys such as "a.jpg?w=100" and "a.jpg?w=400" both land under "a.jpg".
        val grouped = keys.groupBy { key -> key.key.substringBefore('?') }
        keysWithoutQuery = grouped
        mainHandler.post { keysWithoutQuery = null }

        return grouped
    }

    private fun blurHashImage(
            placeholder: News4000ImagePlaceholder,
            frameSize: News4000Size,
            mode: News4000ImageMode,
    ): Bitmap? {
        val placeholderSize = placeholder.size
        return when {
            // If the placeholder size is below 1 in either dimension, the next branch decodes for
            // the frame size instead.
            placeholderSize != null && placeholderSize.width >= 1.0 && placeholderSize.height >= 1.0 -> {
                val decodingSize = placeholderSize.intSize().aspectFill(BLUR_HASH_DECODE_BOX)

                // The density is rounded up, FILL maps to CROP and every other mode to FIT, and a
                // missing center defaults to 0.5, 0.5.
                val dimensions = SkipScale.skipscale(
                    placeholderSize.width.toInt(),
                    placeholderSize.height.toInt(),
                    frameSize.width.toInt(),
                    frameSize.height.toInt(),
                    ceil(scale.density).toInt(),
                    if (mode == News4000ImageMode.FILL) SkipScale.Mode.CROP else SkipScale.Mode.FIT,
                    placeholder.center?.x ?: 0.5,
                    placeholder.center?.y ?: 0.5,
                )
                // The region keeps the other values of dimensions, with its size replaced by the
                // clamped skipscale size passed through the same 32x32 aspectFill.
                val framedSize = IntSize(
                    dimensions.width.coerceAtLeast(1),
                    dimensions.height.coerceAtLeast(1),
                ).aspectFill(BLUR_HASH_DECODE_BOX)

                BlurHashDecoder.decodeScaling(
                    placeholder.blurHash,
                    decodingSize.width,
                    decodingSize.height,
                    region = dimensions.replacingSize(framedSize.width, framedSize.height),
                )
            }
            // Without a usable placeholder size the hash is decoded for the frame's own
            // proportions. A zero or negative frame yields null, so no blur is delivered.
            frameSize.width > 0.0 && frameSize.height > 0.0 -> {
                val decodingSize = frameSize.intSize().aspectFill(BLUR_HASH_DECODE_BOX)

                BlurHashDecoder.decode(
                    placeholder.blurHash,
                    decodingSize.width,
                    decodingSize.height,
                )
            }
            else -> null
        }
    }

    private fun drawable(bitmap: Bitmap): Drawable {
        return BitmapDrawable(context.resources, bitmap)
    }

    /**
     * Rounds up and clamps to 1, so 10.2 x 0.0 becomes 11 x 1.
     */
    private fun News4000Size.intSize(): IntSize = IntSize(
        ceil(width).toInt().coerceAtLeast(1),
        ceil(height).toInt().coerceAtLeast(1),
    )

    private companion object {

        val BLUR_HASH_DECODE_BOX = IntSize(32, 32)
    }
}

package fi.selbenix.common.extensions

import android.content.Context
import coil3.ImageLoader
import coil3.request.CachePolicy
import coil3.request.Disposable
import coil3.request.ImageRequest
import coil3.request.crossfade

/**
 * Builds an [ImageRequest] and enqueues it in the provided [ImageLoader]
 *
 * @param context the [Context] to build the [ImageRequest]
 * @param crossfade load the [ImageRequest] with crossfade
 * @param ignoresCache read nothing from the memory and disk caches (the result is still written to them)
 * @param block a lambda with the [ImageRequest.Builder] receiver
 */
inline fun ImageLoader.buildAndEnqueue(context: Context, crossfade: Boolean = true, ignoresCache: Boolean = false, block: ImageRequest.Builder.() -> Unit): Disposable =
    ImageRequest.Builder(context)
        .apply {
            // Crossfade lasts 200 ms when enabled, and 0 turns it off. This runs before block, so
            // block can still override it.
            val durationMillis = if (crossfade) 200 else 0

            crossfade(durationMillis)
            if (ignoresCache) {
                memoryCachePolicy(CachePolicy.WRITE_ONLY)
                diskCachePolicy(CachePolicy.WRITE_ONLY)
            }
        }.apply(block)
        .build()
        .let(::enqueue)

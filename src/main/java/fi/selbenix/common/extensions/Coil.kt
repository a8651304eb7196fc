package fi.selbenix.common.extensions

import android.content.Context
import coil.ImageLoader
import coil.request.Disposable
import coil.request.ImageRequest

/**
 * Builds an [ImageRequest] and enqueues it in the provided [ImageLoader]
 *
 * @param imageLoader the [ImageLoader] to enqueue the request
 * @param context the [Context] to build the [ImageRequest]
 * @param crossfade load the [ImageRequest] with crossfade
 * @param block a lambda with the [ImageRequest.Builder] receiver
 */
inline fun buildAndEnqueue(imageLoader: ImageLoader, context: Context, crossfade: Boolean = true, block: ImageRequest.Builder.() -> ImageRequest.Builder): Disposable =
    ImageRequest.Builder(context)
        .apply {
            // Crossfade lasts 200 ms when enabled, and 0 turns it off. This runs before block, so
            // block can still override it.
            val durationMillis = if (crossfade) 200 else 0

            crossfade(durationMillis)
        }.let(block)
        .build()
        .let(imageLoader::enqueue)

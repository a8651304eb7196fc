package fi.selbenix.maggio.library.news

import android.content.Context
import android.graphics.Bitmap

import coil3.ImageLoader
import coil3.request.bitmapConfig

import fi.selbenix.common.ExecutorPool
import fi.selbenix.common.extensions.CoilMemoryCacheKey
import fi.selbenix.common.extensions.buildAndEnqueue
import fi.selbenix.common.rx.subscribeBy
import fi.selbenix.maggio.library.Provider
import fi.selbenix.rxjava.Single
import fi.selbenix.rxjava.functions.Function

import java.net.URL
import java.util.concurrent.Executor

internal object CoilCacheWarmer {

    private val imageLoader: Single<ImageLoader> =
        Provider.imageLoading
            .single
            .map(Function { it.mainImageLoader })

    private val executer: Executor = ExecutorPool.cpuExecutor

    private var seenURLs: MutableSet<URL> = mutableSetOf()

    fun precacheImages(context: Context, urls: List<URL>) {
        executer.execute {
            val filteredURLs = urls.filterNot { seenURLs.contains(it) }

            // A URL is marked seen when its request is enqueued, not when it loads, so a failed
            // load is never retried by later calls.
            imageLoader.subscribeBy(onSuccess = { imageLoader ->
                filteredURLs.forEach { url ->
                    imageLoader.buildAndEnqueue(context, false) {
                        data(url.toString())
                        // RGB_565 uses two bytes per pixel, half of ARGB_8888, and has no alpha.
                        bitmapConfig(Bitmap.Config.RGB_565)
                        // The key is derived from the URL, so later loads using the same key hit
                        // this cached entry.
                        memoryCacheKey(CoilMemoryCacheKey.INSTANCE.from(url))
                    }
                    seenURLs.add(url)
                }
            })
        }
    }
}

/*
 * Turns a pending NewsCache into a decoded Bitmap. The caller's suspend block looks up the asset
 * on the Default dispatcher, decoding runs on the CPU executor, and the result is delivered on the
 * UI scheduler. Any failure, including a missing asset, yields an empty Optional instead of an
 * error.
 */
package fi.selbenix.maggio.library.news

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import fi.selbenix.common.ExecutorPool
import fi.selbenix.common.Optional
import fi.selbenix.common.rx.UiScheduler
import fi.selbenix.common.rx.coroutineSingle
import fi.selbenix.maggio.library.news.cache.NewsCache
import fi.selbenix.rxjava.Single
import fi.selbenix.rxjava.schedulers.Schedulers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

fun Single<Optional<NewsCache>>.newsCacheImage(
    newsCacheBlock: suspend (NewsCache?) -> NewsCache.CachedAsset?): Single<Optional<Bitmap?>> {
    return flatMap { newsCache ->
            CoroutineScope(Dispatchers.Default).coroutineSingle {
                Optional(newsCacheBlock(newsCache.value))
            }
        }
        .observeOn(Schedulers.from(ExecutorPool.cpuExecutor))
        .map {
            // A missing asset throws here, so onErrorReturn turns it into Optional(null).
            val data = it.value?.data ?: error("Not found in cache")
            BitmapFactory.decodeByteArray(data, 0, data.size)
        }
        .map { Optional<Bitmap?>(it) }
        .observeOn(UiScheduler.scheduler)
        .onErrorReturn { Optional(null) }
}

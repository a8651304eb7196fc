/*
 * Supplies edition covers, either as bitmaps scaled to a requested size or as raw image bytes,
 * using a local cover cache and the network. Each public method returns a lazy Single. In offline
 * mode it reads only the cache. Otherwise it uses a cached cover when one qualifies, or downloads
 * one and may save it to the cache. Any error in the online path falls back to a cache read. Cache
 * reads and writes are scheduled on the filesystem executor, and the cache helpers continue on the
 * CPU executor.
 */
package fi.selbenix.editions.internal

import android.graphics.Bitmap
import android.graphics.BitmapFactory

import fi.selbenix.common.IntSize
import fi.selbenix.common.interfaces.IUrlDownloadQueue
import fi.selbenix.common.rx.UrlDownloadRequest
import fi.selbenix.common.rx.UrlSingleFactory
import fi.selbenix.editions.Edition
import fi.selbenix.rxjava.Scheduler
import fi.selbenix.rxjava.Single
import fi.selbenix.rxjava.schedulers.Schedulers

import java.net.URL
import java.util.concurrent.Executor

import kotlin.math.round

internal class CoverProvider(
    private val cache: EditionsCoverCache,
    fsExecutor: Executor,
    cpuExecutor: Executor,
    downloadQueue: IUrlDownloadQueue,
) {
    private val urlSingleFactory = UrlSingleFactory.make(downloadQueue)

    /**
     * Both schedulers wrap the executors passed in, so the caller controls the threads used.
     */
    private val fsScheduler: Scheduler = Schedulers.from(fsExecutor)
    private val cpuScheduler: Scheduler = Schedulers.from(cpuExecutor)

    /**
     * Either dimension is enough: a cached 300x100 cover passes for a 200x400 target because 300
     * >= 200.
     */
    private fun coverSizeIsBigEnough(size: IntSize, target: IntSize) =
        size.width >= target.width || size.height >= target.height

    private fun getCoverBytesFromCache(edition: Edition): Single<ByteArray> {
        // Starting from Unit and then switching schedulers makes the cache read run on the
        // filesystem scheduler when subscribed; a missing entry becomes an error.
        return Single.just(Unit)
            .observeOn(fsScheduler)
            .map {
                cache.coverBytesForEdition(edition)
                    ?: throw RuntimeException("no cached bitmap")
            }
            .observeOn(cpuScheduler)
    }

    private fun getCoverFromCache(edition: Edition, size: IntSize): Single<Bitmap> {
        return Single.just(Unit)
            .observeOn(fsScheduler)
            .map {
                cache.coverForEdition(edition)
                    ?: throw RuntimeException("no cached bitmap")
            }
            .observeOn(cpuScheduler)
            .map { inputBitmap ->
                scaleCover(inputBitmap, size)
            }
    }

    // Scales the bitmap to fit within the given size, keeping its aspect ratio.
    private fun scaleCover(inputBitmap: Bitmap, size: IntSize): Bitmap {
        // Example: a 400x600 bitmap with size 200x200 gives width round(min(133.3, 200)) = 133,
        // then height round(600 * 133 / 400) = round(199.5) = 200.
        val outputWidth = round(
            minOf(inputBitmap.width.toFloat() * size.height / inputBitmap.height, size.width.toFloat())
        ).toInt()
        val outputHeight = round(inputBitmap.height.toFloat() * outputWidth / inputBitmap.width).toInt()
        // When no resizing is needed, the input bitmap is returned as is rather than copied.
        if (outputWidth == inputBitmap.width && outputHeight == inputBitmap.height) return inputBitmap
        return Bitmap.createScaledBitmap(inputBitmap, outputWidth, outputHeight, true)
    }

    fun getCover(edition: Edition, coverUrl: URL, size: IntSize, offlineMode: Boolean): Single<Bitmap> {
        return if (offlineMode) {
            getCoverFromCache(edition, size)
        } else {
            // Deferring moves the cache size lookup to subscription time on the filesystem
            // scheduler, and onErrorResumeNext below turns any failure, including a failed
            // download, into a cache read.
            Single.defer {
                val sizeInCache = cache.coverSizeForEdition(edition)
                if (sizeInCache != null && coverSizeIsBigEnough(sizeInCache, size)) {
                    // A size entry without a readable bitmap throws here, which also leads to the
                    // cache fallback.
                    cache.coverForEdition(edition)
                        ?.let {
                            Single.just(scaleCover(it, size))
                        }
                        ?: throw RuntimeException("no cover in cache")
                } else {
                    val request = UrlDownloadRequest(coverUrl)
                    urlSingleFactory.makeMemorySingle(request).observeOn(fsScheduler).map { response ->
                        val bitmap = BitmapFactory.decodeByteArray(response.bytes, 0, response.bytes.size)
                        // Saves only when the download is wider than the cached copy; with nothing
                        // cached the width defaults to 0. The downloaded bitmap is returned
                        // without scaling.
                        if (sizeInCache?.width ?: 0 < bitmap.width) {
                            cache.saveCoverForEdition(edition, response.bytes)
                        }
                        bitmap
                    }
                }
            }.subscribeOn(fsScheduler).onErrorResumeNext(
                getCoverFromCache(edition, size)
            )
        }
    }

    fun getCoverBytes(edition: Edition, coverUrl: URL, offlineMode: Boolean): Single<ByteArray> {
        return if (offlineMode) {
            getCoverBytesFromCache(edition)
        } else {
            Single.defer {
                // Any cached entry counts here, whatever its size, unlike in getCover.
                val isCached = cache.coverSizeForEdition(edition) != null
                if (isCached) {
                    cache.coverBytesForEdition(edition)
                        ?.let {
                            Single.just(it)
                        }
                        ?: throw RuntimeException("no cover in cache")
                } else {
                    val request = UrlDownloadRequest(coverUrl)
                    urlSingleFactory.makeMemorySingle(request).observeOn(fsScheduler).map { response ->
                        val bitmap = BitmapFactory.decodeByteArray(response.bytes, 0, response.bytes.size)
                        // Bytes are cached only if they decode as a bitmap, but they are returned
                        // to the caller either way.
                        if (bitmap != null) {
                            cache.saveCoverForEdition(edition, response.bytes)
                        }
                        response.bytes
                    }
                }
            }.subscribeOn(fsScheduler).onErrorResumeNext(
                getCoverBytesFromCache(edition)
            )
        }
    }
}

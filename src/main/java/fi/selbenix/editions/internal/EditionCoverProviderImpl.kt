/*
 * Serves edition covers as bitmaps or encoded bytes through a CoverProvider backed by an on-disk
 * cover cache and the shared URL download queue. Each request checks the size, builds a FIT-scaled
 * cover URL, reads connectivity once and subscribes, with results observed on the UI scheduler.
 * The returned Cancelable holds the subscription and a cancel flag, so a callback that arrives
 * after cancel reports CANCELED.
 */
package fi.selbenix.editions.internal

import android.content.Context
import android.graphics.Bitmap

import fi.selbenix.common.ExecutorPool
import fi.selbenix.common.IntSize
import fi.selbenix.common.StorageOption
import fi.selbenix.common.interfaces.Cancelable
import fi.selbenix.common.interfaces.IUrlDownloadQueue
import fi.selbenix.common.rx.UiScheduler
import fi.selbenix.common.rx.subscribeBy
import fi.selbenix.common.ui.ScaledImageUrlProvider
import fi.selbenix.editions.CoverError
import fi.selbenix.editions.Edition
import fi.selbenix.editions.EditionCoverProvider
import fi.selbenix.editions.internal.util.DataStorage

import fi.selbenix.rxjava.disposables.Disposable

import java.net.URL

class EditionCoverProviderImpl(
    urlDownloadQueue: IUrlDownloadQueue,
    context: Context,
    private val isInternetConnectionAvailableProvider: () -> Boolean,
    keepInCachePolicy: KeepInCachePolicy
) : EditionCoverProvider {

    private val downloadQueue = urlDownloadQueue
    /**
     * The cache sits in internal storage and does its file work on the shared fs executor;
     * coverProvider gets that same executor plus the CPU executor.
     */
    private val cache = EditionsCoverCache(
        DataStorage.editionsCoverCacheDir(context, StorageOption.INTERNAL),
        ExecutorPool.fsExecutor,
        keepInCachePolicy)
    internal val coverProvider = CoverProvider(
        cache, ExecutorPool.fsExecutor, ExecutorPool.cpuExecutor, downloadQueue
    )

    /**
     * Requests a FIT-mode scaled variant of the cover URL at the given size, passing 1 as the
     * third argument; java.net.URL throws MalformedURLException if the result cannot be parsed.
     */
    private fun coverUrlForEdition(edition: Edition, size: IntSize): URL {
        return URL(ScaledImageUrlProvider.scaledImageUrl(
            edition.coverUrl,
            size,
            1,
            ScaledImageUrlProvider.ScaledImageMode.FIT
        ))
    }

    override fun coverBitmapForEdition(edition: Edition, size: IntSize, completion: (Bitmap?, CoverError?) -> Unit): Cancelable {
        val coverUrl = coverUrlForEdition(edition, size)
        // A zero or negative dimension, such as 0×200, never reaches the provider; completion runs
        // synchronously with INVALID_BOUNDING_BOX.
        return if (size.width <= 0 || size.height <= 0) {
            completion(null, CoverError.INVALID_BOUNDING_BOX)
            ErrorCancelable()
        } else {
            val cancellable = object : Cancelable {
                private var disposable: Disposable? = null
                private var didCancel = false

                init {
                    // Connectivity is sampled once, when the request starts.
                    val isOffline = !isInternetConnectionAvailableProvider()
                    disposable = coverProvider
                        .getCover(edition, coverUrl, size, isOffline)
                        .observeOn(UiScheduler.scheduler)
                        .subscribeBy({
                            // The first callback ignores its argument and maps every outcome it
                            // gets to NO_CACHED_COVER, or to CANCELED after cancel.
                            if (!didCancel) {
                                completion(null, CoverError.NO_CACHED_COVER)
                            } else {
                                completion(null, CoverError.CANCELED)
                            }
                        }, {
                            // The second callback hands over the bitmap unless cancel has already
                            // run.
                            if (!didCancel) {
                                completion(it, null)
                            } else {
                                completion(null, CoverError.CANCELED)
                            }
                        })
                }

                // Disposing stops further delivery; didCancel covers any callback that still runs.
                // Calling cancel again is harmless because dispose is null-safe.
                override fun cancel() {
                    disposable?.dispose()
                    disposable = null
                    didCancel = true
                }

                override fun isCanceled(): Boolean {
                    return didCancel
                }
            }
            cancellable
        }
    }

    /**
     * Same flow as coverBitmapForEdition, but size only validates the request and shapes the URL,
     * since getCoverBytes takes no size.
     */
    override fun coverBytesForEdition(edition: Edition, size: IntSize, completion: (ByteArray?, CoverError?) -> Unit): Cancelable {
        if (size.width <= 0 || size.height <= 0) {
            completion(null, CoverError.INVALID_BOUNDING_BOX)
            return ErrorCancelable()
        } else {
            val coverUrl = coverUrlForEdition(edition, size)
            val cancellable = object : Cancelable {
                private var disposable: Disposable? = null
                private var didCancel = false

                init {
                    val isOffline = !isInternetConnectionAvailableProvider()
                    disposable = coverProvider
                        .getCoverBytes(edition, coverUrl, isOffline)
                        .observeOn(UiScheduler.scheduler)
                        .subscribeBy({
                            if (!didCancel) {
                                completion(null, CoverError.NO_CACHED_COVER)
                            } else {
                                completion(null, CoverError.CANCELED)
                            }
                        }, {
                            if (!didCancel) {
                                completion(it, null)
                            } else {
                                completion(null, CoverError.CANCELED)
                            }
                        })
                }

                override fun cancel() {
                    disposable?.dispose()
                    disposable = null
                    didCancel = true
                }

                override fun isCanceled(): Boolean {
                    return didCancel
                }
            }
            return cancellable
        }
    }

    /**
     * Only purges the cover cache and leaves Cancelables already handed out untouched.
     */
    fun purgeCache() {
        cache.purge()
    }
}

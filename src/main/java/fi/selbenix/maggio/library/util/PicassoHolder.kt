/*
 * Publishes two Picasso image loaders and a memory cache as Single streams, so callers can ask for
 * them before configure has built them. configure creates two Cronet-backed downloaders on the IO
 * scheduler: one from the context and one on the given photo gallery engine. It then switches to
 * the UI scheduler, builds one Picasso around each downloader and completes the two Picasso
 * subjects. Both downloaders share one NetworkStateProvider. Each Picasso gets its own LruCache.
 */
package fi.selbenix.maggio.library.util

import android.content.Context
import com.squareup.picasso.LruCache
import com.squareup.picasso.Picasso
import fi.selbenix.common.PicassoCronetDownloader
import fi.selbenix.common.networking.NetworkStateProvider
import fi.selbenix.common.rx.subscribeBy
import fi.selbenix.common.rx.UiScheduler
import fi.selbenix.rxjava.Single
import fi.selbenix.rxjava.schedulers.Schedulers
import fi.selbenix.rxjava.subjects.SingleSubject
import org.chromium.net.CronetEngine

object PicassoHolder {
    /**
     * Completed only by the success callback in configure; the getter hands out the subject itself
     * as a Single.
     */
    private val _picasso: SingleSubject<Picasso> = SingleSubject.create()
    val picasso: Single<Picasso>
        @Synchronized
        get() = _picasso

    private val _photoGalleryPicasso: SingleSubject<Picasso> = SingleSubject.create()
    val photoGalleryPicasso: Single<Picasso>
        @Synchronized
        get() = _photoGalleryPicasso

    private val _lruCache: SingleSubject<LruCache> = SingleSubject.create()
    val lruCache: Single<LruCache>
        @Synchronized
        get() = _lruCache

    fun configure(context: Context, photoGalleryCronetEngine: CronetEngine) {
        // Created once and passed to both downloaders.
        val networkStateProvider = NetworkStateProvider(context)

        fun makePicasso(context: Context, downloader: PicassoCronetDownloader): Picasso {
            val picasso: Picasso = Picasso.Builder(context)
                .apply {
                    // Each call makes a fresh cache, so the two loaders never share memory-cached
                    // images.
                    val lruCache = LruCache(context)
                    this.memoryCache(lruCache)
                    // Runs once per makePicasso call, so twice per configure. The main loader's
                    // cache is offered first, because map builds that loader before the photo
                    // gallery one.
                    _lruCache.onSuccess(lruCache)
                    this.downloader(downloader)
                }
                .build()

            return picasso
        }

        // Downloaders are created off the main thread, the Picasso instances on it.
        Single.fromCallable {
            val downloader = PicassoCronetDownloader
                .create(context, networkStateProvider)
            val photoGalleryDownloader = PicassoCronetDownloader
                .create(networkStateProvider, photoGalleryCronetEngine)
            // The pair carries both downloaders across the scheduler switch to map.
            downloader to photoGalleryDownloader
        }
            .subscribeOn(Schedulers.io())
            .observeOn(UiScheduler.scheduler)
            .map { (downloader, photoGalleryDownloader) ->
                makePicasso(context, downloader) to makePicasso(context, photoGalleryDownloader)
            }
            .subscribeBy(onSuccess = { (picasso, photoGalleryPicasso) ->
                _picasso.onSuccess(picasso)
                _photoGalleryPicasso.onSuccess(photoGalleryPicasso)
            })
    }
}

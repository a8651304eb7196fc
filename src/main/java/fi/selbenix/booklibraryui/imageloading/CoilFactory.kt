package fi.selbenix.booklibraryui.imageloading

import android.content.Context

import coil3.ImageLoader
import coil3.disk.DiskCache
import coil3.memory.MemoryCache
import coil3.memory.RealMemoryCache
import coil3.memory.RealStrongMemoryCache
import coil3.memory.RealWeakMemoryCache
import coil3.network.NetworkFetcher
import coil3.network.cachecontrol.CacheControlCacheStrategy

import fi.selbenix.common.CoilCronetNetworkClient
import fi.selbenix.common.ExecutorPool
import fi.selbenix.common.networking.NetworkStateProvider
import fi.selbenix.common.utils.megabytes
import fi.selbenix.rxjava.Single
import fi.selbenix.rxjava.schedulers.Schedulers

import java.io.File

import okio.Path.Companion.toOkioPath

/**
 * Deleting the old cache and building the client touch disk, so they run on the IO scheduler. The
 * loader is then built on the UI executor.
 */
public fun createCoilImageLoader(context: Context, networkStateProvider: NetworkStateProvider): Single<ImageLoader> = Single
    .fromCallable {
        // The legacy cache is removed before the new client is created.
        CoilCronetNetworkClient.deleteLegacyPicassoCache(context)
        CoilCronetNetworkClient.create(context, networkStateProvider, "booklibraryui_coil_cache")
    }
    .subscribeOn(Schedulers.io())
    .observeOn(Schedulers.from(ExecutorPool.uiExecutor))
    .map { client ->
        createCoilImageLoaderBuilder(context, client)
    }

private fun createCoilImageLoaderBuilder(context: Context, client: CoilCronetNetworkClient): ImageLoader {
    return ImageLoader.Builder(context)
        .memoryCache { createMemoryCache() }
        .diskCache {
            // The disk cache is capped at 50 MB and lives in cacheDir, which the system may clear.
            DiskCache.Builder()
                .directory(File(context.cacheDir, "richie_books_coil_cache").toOkioPath())
                .maxSizeBytes(50.megabytes())
                .build()
        }
        .components {
            // Every network fetch uses the one shared client, and the server's Cache-Control
            // headers decide what is cached.
            add(
                NetworkFetcher.Factory(
                    networkClient = { client },
                    cacheStrategy = { CacheControlCacheStrategy() },
                ),
            )
        }
        .build()
}

/**
 * The strong cache is capped at 15 MB. Bitmaps it evicts go to the shared weak cache, so they can
 * be reused while still referenced elsewhere.
 */
private fun createMemoryCache(): MemoryCache {
    val maxSize = 15.megabytes()
    val weakReferencesCache = RealWeakMemoryCache()
    return RealMemoryCache(
        strongMemoryCache = RealStrongMemoryCache(maxSize, weakReferencesCache),
        weakMemoryCache = weakReferencesCache,
    )
}

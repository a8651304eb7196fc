/*
 * Builds two independent Coil image loaders, one general and one for the photo gallery, and
 * returns them together. Each loader gets its own Cronet-based network client, disk cache
 * directory and memory cache. The clients are created in the CoroutineContexts.fs context through
 * withOuterScopeContext, so configure must be called from a coroutine. Only the main loader's
 * memory cache is exposed as cache.
 */
package fi.selbenix.maggio.library.util

import android.content.Context
import coil3.ImageLoader
import coil3.disk.DiskCache
import coil3.memory.MemoryCache
import coil3.network.NetworkFetcher
import coil3.network.cachecontrol.CacheControlCacheStrategy
import fi.selbenix.common.CoilCronetNetworkClient
import fi.selbenix.common.CoroutineContexts
import fi.selbenix.common.coroutines.withOuterScopeContext
import fi.selbenix.common.networking.NetworkStateProvider
import fi.selbenix.common.utils.megabytes
import java.io.File
import okio.Path.Companion.toOkioPath

/**
 * The private constructor leaves configure as the only way to obtain an instance.
 */
class ImageLoadingProvider private constructor(
    val mainImageLoader: ImageLoader,
    val photoGalleryImageLoader: ImageLoader,
    val cache: MemoryCache,
) {

    companion object {
        suspend fun configure(context: Context): ImageLoadingProvider {
            // One NetworkStateProvider is shared by both network clients.
            val networkStateProvider = NetworkStateProvider(context)

            val mainNetworkClient = withOuterScopeContext(CoroutineContexts.fs) {
                CoilCronetNetworkClient.create(
                    context,
                    networkStateProvider,
                    "standalone_main_coil_cache",
                )
            }

            // The main loader's memory cache is also exposed as the provider's cache
            // Built outside the builder so the same instance can be returned as cache. Its weak
            // layer keeps entries evicted from the 10 MB strong layer findable while referenced
            // elsewhere.
            val memoryCache: MemoryCache = MemoryCache.Builder()
                .maxSizeBytes(10.megabytes())
                .weakReferencesEnabled(true)
                .build()

            // The memoryCache lambda returns the prebuilt instance, so entries read through the
            // provider's cache are the same ones this loader fills.
            val mainImageLoader = ImageLoader.Builder(context)
                .memoryCache { memoryCache }
                .diskCache {
                    // The directory name differs from the gallery loader's, so the two 50 MB disk
                    // caches never share files.
                    DiskCache.Builder()
                        .directory(File(context.cacheDir, "standalone_main_image_cache").toOkioPath())
                        .maxSizeBytes(50.megabytes())
                        .build()
                }
                .components {
                    // The lambda hands back the same captured client on every call, so all fetches
                    // of this loader share it, while CacheControlCacheStrategy follows HTTP
                    // Cache-Control headers.
                    add(
                        NetworkFetcher.Factory(
                            networkClient = { mainNetworkClient },
                            cacheStrategy = { CacheControlCacheStrategy() },
                        )
                    )
                }
                .build()

            val photoGalleryNetworkClient = withOuterScopeContext(CoroutineContexts.fs) {
                CoilCronetNetworkClient.create(
                    context,
                    networkStateProvider,
                    "standalone_photos_coil_cache",
                )
            }

            val photoGalleryImageLoader = ImageLoader.Builder(context)
                .memoryCache {
                    // This 15 MB cache is built inside the builder, so it cannot be reached
                    // through the provider's cache field.
                    MemoryCache.Builder()
                        .maxSizeBytes(15.megabytes())
                        .weakReferencesEnabled(true)
                        .build()
                }
                .diskCache {
                    DiskCache.Builder()
                        .directory(File(context.cacheDir, "standalone_photos_cache").toOkioPath())
                        .maxSizeBytes(50.megabytes())
                        .build()
                }
                .components {
                    add(
                        NetworkFetcher.Factory(
                            networkClient = { photoGalleryNetworkClient },
                            cacheStrategy = { CacheControlCacheStrategy() },
                        )
                    )
                }
                .build()

            // cache is the main loader's memory cache, not the gallery loader's.
            return ImageLoadingProvider(
                mainImageLoader = mainImageLoader,
                photoGalleryImageLoader = photoGalleryImageLoader,
                cache = memoryCache,
            )
        }
    }
}

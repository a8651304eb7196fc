/*
 * Lets Picasso fetch images through a Cronet engine. load opens an HttpURLConnection from the
 * engine, decides from the request's cache directives and the network state whether the engine's
 * cache may serve it, and wraps the response stream as an OkHttp Response. The companion either
 * builds an engine with a disk cache in a named directory or takes an existing one, and it can
 * also delete an older cache directory.
 */
package fi.selbenix.common

import android.content.Context
import com.squareup.picasso.Downloader
import fi.selbenix.common.networking.NetworkStateProvider
import fi.selbenix.common.urldownload.CronetFactory
import java.io.IOException
import java.net.HttpURLConnection
import okhttp3.CacheControl
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody.Companion.asResponseBody
import okio.buffer
import okio.source
import org.chromium.net.CronetEngine

class PicassoCronetDownloader(
        private val cronetEngine: CronetEngine,
        private val networkStateProvider: NetworkStateProvider,
) : Downloader {

    companion object {
        /**
         * Builds an engine with certificate pinning left on and a disk cache. The cache lives in
         * the directory named by cacheDirName, and its size is computed from that directory.
         */
        fun create(context: Context, networkStateProvider: NetworkStateProvider, cacheDirName: String = "picasso-cache-2"): PicassoCronetDownloader {
            Assertions.assertNotMainThread()
            val cacheDir = CoilCronetNetworkClientKt.cacheDir(context, cacheDirName)

            return create(
                    networkStateProvider,
                    CronetFactory.create(context = context, isCertificatePinningDisabled = false, cacheConfig = CronetFactory.CacheConfig(cacheDir = cacheDir, cacheSize = CoilCronetNetworkClientKt.calculateDiskCacheSize(cacheDir)))
            )
        }

        fun create(networkStateProvider: NetworkStateProvider, cronetEngine: CronetEngine): PicassoCronetDownloader {
            return PicassoCronetDownloader(networkStateProvider = networkStateProvider, cronetEngine = cronetEngine)
        }

        /**
         * Deletes Picasso's legacy cache directory if it exists.
         */
        fun deleteLegacyPicassoCache(context: Context) {
            val picassoLegacyCacheFolder = CoilCronetNetworkClientKt.legacyCacheDir(context)
            if (picassoLegacyCacheFolder.exists()) {
                Helpers.deleteDirectory(picassoLegacyCacheFolder)
            }
        }
    }

    @Throws(IOException::class)
    override fun load(request: Request): Response {
        val connection = cronetEngine.openConnection(request.url.toUrl()) as HttpURLConnection

        val cacheControl = request.cacheControl
        connection.useCaches = useCaches(cacheControl)
        // Both connecting and reading the status can throw, so the connection is disconnected
        // before rethrowing rather than left open.
        val responseCode = try {
            connection.connect()
            connection.responseCode
        } catch (e: IOException) {
            connection.disconnect()
            throw e
        }
        // Any status of 300 or more, such as 304 or 404, is thrown as an IOException with the
        // server's message, so it is a failed load and not an empty image.
        if (responseCode >= 300) {
            connection.disconnect()
            throw IOException("HTTP $responseCode: ${connection.responseMessage}")
        }
        // A missing header gives 0. A value that does not parse as a number, such as "abc", is
        // logged and also gives 0.
        val contentLength = try { connection.getHeaderField("content-length")?.toLong() } catch (th: Throwable) {
            Log.warn(th)
            null
        } ?: 0L
        return Response.Builder().run {
            // The body reads straight from the connection's stream. A content type that cannot be
            // parsed is logged and left null.
            body(
                    connection.inputStream.source().buffer().asResponseBody(
                            try {
                                connection.getHeaderField("content-type")?.toMediaTypeOrNull()
                            } catch (th: Throwable) {
                                Log.warn(th)
                                null
                            },
                            contentLength,
                    )
            )
            request(request)
            protocol(Protocol.HTTP_2)
            code(responseCode)
            message("")
        }.build()
    }

    /**
     * For example, online with no-cache and without only-if-cached gives false. Offline gives true
     * whatever the directives, and only-if-cached gives true even with no-cache.
     */
    private fun useCaches(cacheControl: CacheControl): Boolean {
        val onlyIfCached = cacheControl.onlyIfCached
        val noCache = cacheControl.noCache

        // Caches are used when offline, unless no-cache is requested, or when only cached data is wanted
        return !networkStateProvider.isInternetConnectionAvailable || !noCache || onlyIfCached
    }

    override fun shutdown() {
        // A failure while stopping the engine is only logged, so shutdown never throws.
        try {
            cronetEngine.shutdown()
        } catch (th: Throwable) {
            Log.warn(th)
        }
    }
}

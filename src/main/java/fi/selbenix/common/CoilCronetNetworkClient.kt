/*
 * A Coil request runs in two stages. First, on the IO dispatcher, a Cronet HttpURLConnection is
 * opened, given the method, headers, cache choice and body, and connected. Then its status,
 * headers and body stream are wrapped into a NetworkResponse for Coil's block. The connection is
 * disconnected if setup fails, and always after the block finishes.
 */
package fi.selbenix.common

import android.content.Context
import coil3.network.NetworkClient
import coil3.network.NetworkHeaders
import coil3.network.NetworkRequest
import coil3.network.NetworkResponse
import coil3.network.NetworkResponseBody
import fi.selbenix.common.networking.NetworkStateProvider
import fi.selbenix.common.urldownload.CronetFactory
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okio.Buffer
import okio.buffer
import okio.source
import org.chromium.net.CronetEngine

/**
 * Coil's network client over a CronetEngine with its own on-disk HTTP cache. As with the Picasso
 * downloader, the HTTP cache is bypassed only online for a no-cache request.
 */
class CoilCronetNetworkClient(
    private val cronetEngine: CronetEngine,
    private val networkStateProvider: NetworkStateProvider,
) : NetworkClient {

    companion object {
        fun create(context: Context, networkStateProvider: NetworkStateProvider, cacheDirName: String): CoilCronetNetworkClient {
            // The cache directory is created and sized on disk, so this must run off the main thread.
            Assertions.assertNotMainThread()
            val cacheDir = CoilCronetNetworkClientKt.cacheDir(context, cacheDirName)
            // calculateDiskCacheSize gets the cache directory itself, so the size is derived from
            // that directory before Cronet gets both.
            val cacheConfig = CronetFactory.CacheConfig(cacheDir, CoilCronetNetworkClientKt.calculateDiskCacheSize(cacheDir))
            return CoilCronetNetworkClient(CronetFactory.create(context, false, cacheConfig), networkStateProvider)
        }

        /**
         * Deletes Picasso's legacy cache directory if it exists.
         */
        fun deleteLegacyPicassoCache(context: Context) {
            val legacyCacheDir = CoilCronetNetworkClientKt.legacyCacheDir(context)
            // When the directory is already gone, this does nothing, so repeated calls are
            // harmless.
            if (legacyCacheDir.exists()) {
                Helpers.deleteDirectory(legacyCacheDir)
            }
        }
    }

    override suspend fun <T> executeRequest(request: NetworkRequest, block: suspend (NetworkResponse) -> T): T {
        // Opening, writing the body and connecting all block, so they run on Dispatchers.IO rather
        // than in the caller's context.
        val connection = withContext(Dispatchers.IO) {
            val connection = cronetEngine.openConnection(URL(request.url)) as HttpURLConnection
            try {
                connection.requestMethod = request.method
                // Each value of a multi-valued header is added on its own with addRequestProperty,
                // so no value replaces another.
                request.headers.asMap().forEach { (name, values) ->
                    values.forEach { connection.addRequestProperty(name, it) }
                }
                // A missing Cache-Control header becomes an empty string, which useCaches reads as
                // permission to use the cache.
                connection.useCaches = useCaches(request.headers["Cache-Control"].orEmpty())
                // The whole body is buffered in memory first. doOutput must be set before
                // outputStream is opened, and use closes that stream.
                request.body?.let { body ->
                    val buffer = Buffer()
                    body.writeTo(buffer)
                    connection.doOutput = true
                    connection.outputStream.use { buffer.writeTo(it) }
                }
                connection.connect()
            } catch (e: Throwable) {
                connection.disconnect()
                throw e
            }
            connection
        }
        try {
            // requestMillis is taken before responseCode waits for the response, so it comes
            // before the response time passed to NetworkResponse.
            val requestMillis = System.currentTimeMillis()
            val code = withContext(Dispatchers.IO) { connection.responseCode }
            val headers = NetworkHeaders.Builder().apply {
                // Entries with a null name are skipped, because NetworkHeaders takes only named
                // headers.
                connection.headerFields.forEach { (name, values) ->
                    if (name != null) values.forEach { add(name, it) }
                }
            }.build()
            // Status 400 and above reads errorStream. For example, a 404 hands the error body to
            // Coil, and if that stream is null, the body is null too.
            val stream = if (code >= HttpURLConnection.HTTP_BAD_REQUEST) connection.errorStream else connection.inputStream
            val body = stream?.source()?.buffer()?.let { NetworkResponseBody(it) }
            // use closes the body after block returns or throws. A null body is passed on as null.
            return body.use {
                block(NetworkResponse(code, requestMillis, System.currentTimeMillis(), headers, body, connection))
            }
        } finally {
            connection.disconnect()
        }
    }

    /**
     * Substring checks decide the result. "no-cache" while online gives false, and the same header
     * while offline gives true. "no-cache, only-if-cached" gives true, and an empty header gives
     * true.
     */
    private fun useCaches(cacheControl: String): Boolean {
        val noCache = cacheControl.contains("no-cache")
        val onlyIfCached = cacheControl.contains("only-if-cached")
        return !networkStateProvider.isInternetConnectionAvailable || !noCache || onlyIfCached
    }
}

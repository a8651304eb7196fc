/*
 * Runs a local HTTP server that serves news article HTML, article assets, local app assets and an
 * MRAID script with an injection context appended. Each request reaches handleRequest through the
 * NanoHTTPD-based implementation. The URI is split into path segments, and an optional
 * injection-context segment is removed. The request is then routed to one of three sources: a file
 * confined to the assets directory by assetFile, a fetch through newsNetworking, or handleMraid.
 * Local files are streamed through NewsLocalFileResponse using executor and callbackExecutor.
 * MRAID responses are filled into a BlockingFileInputStream once their injection context is ready.
 */
package fi.selbenix.maggio.library.news

import android.webkit.MimeTypeMap
import fi.iki.elonen.NanoHTTPD.IHTTPSession
import fi.iki.elonen.NanoHTTPD.Response
import fi.iki.elonen.NanoHTTPD.Response.Status.BAD_REQUEST
import fi.iki.elonen.NanoHTTPD.Response.Status.INTERNAL_ERROR
import fi.iki.elonen.NanoHTTPD.Response.Status.NOT_FOUND
import fi.iki.elonen.NanoHTTPD.Response.Status.OK
import fi.iki.elonen.NanoHTTPD.newChunkedResponse
import fi.iki.elonen.NanoHTTPD.newFixedLengthResponse
import fi.selbenix.common.Helpers
import fi.selbenix.common.Log
import fi.selbenix.common.rx.subscribeBy
import fi.selbenix.maggio.library.Provider
import fi.selbenix.maggio.library.news.asset.BlockingFileInputStream
import fi.selbenix.maggio.library.news.asset.NewsLocalFileResponse
import fi.selbenix.maggio.library.standalone.R
import fi.selbenix.maggio.library.util.LocaleContextHolder
import java.io.File
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executor
import java.util.concurrent.ScheduledExecutorService

/**
 * assetsDir and mraidFileProvider are called on every request rather than cached, so a changed
 * directory or file is picked up without rebuilding the server.
 */
class NewsArticleHttpServer(

    private val assetsDir: () -> String?,

    private val mraidFileProvider: () -> File?,

    private val executor: ScheduledExecutorService,

    private val callbackExecutor: Executor,

    port: Int = AUTO

) : HttpServerResponseProvider, NewsArticleHttpServerFullArticleProvider {

    companion object {
        /**
         * With a standard server socket, port 0 asks the system for any free port, which can then
         * be read back through listeningPort.
         */
        const val AUTO = 0
        private const val FORWARD_SLASH_REPLACEMENT = "---forward-slash---"

        /**
         * handleRequest splits the URI on "/" before decoding, so encoding keeps a publisher ID or
         * revision that contains slashes in one path segment; for example "a/b" becomes
         * "a---forward-slash---b".
         */
        fun encode(component: String): String {
            return component.replace("/", FORWARD_SLASH_REPLACEMENT)
        }

        /**
         * Reverses encode; any component that already contains the marker text also gets slashes
         * here.
         */
        fun decode(component: String): String {
            return component.replace(FORWARD_SLASH_REPLACEMENT, "/")
        }
    }

    private val mimeTypeMap = MimeTypeMap.getSingleton()

    /**
     * Built at construction with this object as its response provider; it answers requests only
     * after start.
     */
    private val server = NewsArticleHttpServerImplementation(this, port)
    val listeningPort get() = server.listeningPort

    /**
     * Read once at construction; if no provider exists then, every network-backed route keeps
     * returning an error response for this object's lifetime.
     */
    private val newsNetworking = Provider.async?.newsNetworking
    private val localeContext = LocaleContextHolder.getLocaleContext()

    // HttpServerResponseProvider

    override fun handleRequest(session: IHTTPSession): Response {
        Log.debug("NewsArticleHttpServer: Handling request " + session.uri)

        // URL format:
        //
        // Global, non-article resources:
        //     ${server}/app-assets/{article-relative-path}
        //
        // Global, fully-injected Mraid:
        //     ${server}/global/app-assets/mraid.js
        //
        // Global, local app assets:
        //     ${server}/global/app-assets/{article-relative-path-excluding-mraid.js}
        //
        // Article-relative fully-injected resources:
        //     ${server}/{publisherId}/{contentHash}/{article-relative-path-including-mraid.js}
        //
        // Article-relative local app assets:
        //     ${server}/{publisherId}/{contentHash}/app-assets/{article-relative-path-excluding-mraid.js}
        //
        // {publisherId}/{contentHash}/mraid.js is handled the same way as
        // {publisherId}/{contentHash}/app-assets/mraid.js.

        if (session.uri.startsWith("/app-assets/")) {
            // The remainder after "/app-assets/" is resolved inside assetsDir; assetFile returns
            // null for paths that escape it, which becomes a 404 here.
            val localFilePath = assetFile(session.uri.removePrefix("/app-assets/"))
            return if (localFilePath == null || !localFilePath.exists()) {
                notFoundResponse()
            } else {
                // The MIME type comes from the request URI, which ends in the same extension as
                // the file.
                newChunkedResponse(OK, mimeTypeForFile(session.uri),
                    NewsLocalFileResponse.Factory.createFileWaitingInputStream(
                        localFilePath.absolutePath, executor, callbackExecutor))
            }
        }

        // The URI starts with "/", so the first element comes before that slash and parts[1] is
        // the first real segment; "/pub/rev/img.png" gives four parts.
        val parts = session.uri.split("/").toMutableList()
        // Fewer than three parts means fewer than two segments, which no route below accepts.
        if (parts.size < 3) {
            return badRequestResponse()
        }

        var injectionContextId: String? = null
        val potentialInjectionContextId = parts[2]
        // An injection context may sit in the second segment; removing it realigns the indexes, so
        // "/global/injectionContext-abc/app-assets/mraid.js" gives id "abc" and then routes like
        // "/global/app-assets/mraid.js".
        if (potentialInjectionContextId.startsWith("injectionContext-")) {
            injectionContextId = potentialInjectionContextId.substringAfter("injectionContext-")
            parts.removeAt(2)
            if (parts.size < 3) {
                return badRequestResponse()
            }
        }

        val localFilePath: File = if (parts[1] == "global") {
            val globalRelativePathComponents = parts.subList(2, parts.size)
            val globalRelativePath = globalRelativePathComponents.joinToString("/")

            if (globalRelativePath == "app-assets/mraid.js") {
                val mraid = mraidFileProvider()?.absoluteFile ?: return internalErrorResponse()
                return handleMraid(mraid, injectionContextId)
            }

            if (!globalRelativePath.startsWith("app-assets/")) {
                return notFoundResponse()
            }

            // Index 3 skips the leading element, "global" and "app-assets".
            val assetsPath = assetFile(parts.subList(3, parts.size).joinToString("/"))
            if (assetsPath == null || !assetsPath.exists()) {
                return notFoundResponse()
            }

            assetsPath

        } else {
            val publisherId = decode(parts[1])
            // A revision of "_" stands for no revision and is passed on as a null content hash.
            val revision = decode(parts[2]).let { if (it == "_") null else it }
            val articleRelativePathWithoutPublisherAndRevision = parts.subList(3, parts.size).joinToString("/")

            // Both spellings get the article-aware MRAID, which needs the publisher and revision
            // that the global route lacks.
            if (articleRelativePathWithoutPublisherAndRevision == "mraid.js" || articleRelativePathWithoutPublisherAndRevision == "app-assets/mraid.js") {
                val mraid = mraidFileProvider()?.absoluteFile ?: return internalErrorResponse()
                return handleMraid(mraid, publisherId, revision, injectionContextId)
            }

            when {
                // An empty path means the article page itself, as in "/pub/rev" or "/pub/rev/".
                // Failures return status 200 with a localized error page, so the client shows a
                // readable message instead of an HTTP error.
                articleRelativePathWithoutPublisherAndRevision.isEmpty() -> {
                    val network = newsNetworking ?: return okBadRequestResponse()
                    return when (val result = network.fetchArticleHtml(publisherId, revision)) {
                        is NewsNetworkingResult.Ok -> newChunkedResponse(OK, result.mimeType, result.content)
                        is NewsNetworkingResult.HttpError -> okNotFoundResponse()
                        is NewsNetworkingResult.ContentError -> okInternalErrorResponse()
                        is NewsNetworkingResult.DownloadError -> okInternalErrorResponse()
                    }
                }

                // Other article-relative paths are fetched from the network, and their failures
                // keep real HTTP status codes.
                !articleRelativePathWithoutPublisherAndRevision.startsWith("app-assets/") -> {
                    val network = newsNetworking ?: return badRequestResponse()
                    return when (val result = network.fetchArticleAsset(publisherId, revision, articleRelativePathWithoutPublisherAndRevision)) {
                        is NewsNetworkingResult.Ok -> newChunkedResponse(OK, result.mimeType, result.content)
                        is NewsNetworkingResult.HttpError -> notFoundResponse()
                        is NewsNetworkingResult.ContentError -> internalErrorResponse()
                        is NewsNetworkingResult.DownloadError -> internalErrorResponse()
                    }
                }

                else -> {
                    // Index 4 skips the leading element, the publisher, the revision and
                    // "app-assets".
                    val assetsPath = assetFile(parts.subList(4, parts.size).joinToString("/"))
                    if (assetsPath == null || !assetsPath.exists()) {
                        return notFoundResponse()
                    }

                    assetsPath
                }
            }
        }

        return newChunkedResponse(OK, mimeTypeForFile(session.uri),
            NewsLocalFileResponse.Factory.createFileWaitingInputStream(localFilePath.absolutePath, executor, callbackExecutor))
    }

    fun start() {
        // The port is logged only after starting, so with AUTO it shows the port actually bound.
        server.start(5000, false)
        Log.debug("NewsArticleHttpServer: Starting at port $listeningPort")
    }

    fun stop() {
        server.stop()
        Log.debug("NewsArticleHttpServer: Stopping at port $listeningPort")
    }

    private fun mimeTypeForFile(filePath: String): String? {
        return mimeType(filePath, mimeTypeMap)
    }

    /**
     * Canonicalizing both paths resolves ".." and symlinks before the containment check. With base
     * /data/assets, "../x" resolves to /data/x and yields null. Adding the separator to the prefix
     * keeps /data/assets2 from matching. An IOException during resolution also yields null, which
     * callers treat as not found.
     */
    private fun assetFile(relativePath: String): File? {
        return try {
            val baseDir = assetsDir() ?: return null
            val base = File(baseDir, ".").canonicalFile
            val file = File(baseDir, relativePath).canonicalFile
            val prefix = if (base.path.endsWith(File.separator)) base.path else base.path + File.separator
            if (file.path == base.path || file.path.startsWith(prefix)) file else null
        } catch (e: java.io.IOException) {
            null
        }
    }

    /**
     * The stream is returned empty and filled in the subscription callback, so the body may arrive
     * after this method returns; an unreadable MRAID file gives 404 instead.
     */
    private fun handleMraid(mraidFile: File, injectionContextId: String?): Response {
        val mraid = Helpers.loadStringFromDisk(mraidFile)
            ?: return newFixedLengthResponse(NOT_FOUND, "application/javascript", null)

        val stream = BlockingFileInputStream()
        addMraidToStream(mraid, stream, injectionContextId)
        return newChunkedResponse(OK, "application/javascript", stream)
    }

    private fun handleMraid(
        mraidFile: File,
        publisherId: String,
        contentHash: String?,
        injectionContextId: String?
    ): Response {
        val newsNetworking = this.newsNetworking ?: return badRequestResponse()

        val mraid = Helpers.loadStringFromDisk(mraidFile)
            ?: return newFixedLengthResponse(NOT_FOUND, "application/javascript", null)

        // This request's thread blocks until one callback counts down the latch; await has no
        // timeout, so the request waits as long as the feed lookup takes.
        val latch = CountDownLatch(1)
        var article: NewsArticleFeedArticle? = null
        newsNetworking.articleFeedArticle(publisherId, contentHash)
            .map {
                // A Failure result is rethrown so that it reaches onError, which logs it and
                // releases the latch with no article.
                when (it) {
                    is ArticleFeed.AllStoriesResolveResult.Success ->
                        NewsArticleFeedArticle(it.story, it.article)
                    is ArticleFeed.AllStoriesResolveResult.NoResult -> null
                    is ArticleFeed.AllStoriesResolveResult.Failure ->
                        throw it.error
                }
            }
            .subscribeBy(
                onError = { Log.warn("Error creating Mraid injection context for $publisherId/$contentHash: $it") ; latch.countDown() },
                success = {
                    article = it
                    latch.countDown()
                }
            )
        latch.await()

        // A missing article, whether from NoResult or an error, becomes a 404 JavaScript response.
        return article?.let {
            val stream = BlockingFileInputStream()
            addMraidToStream(mraid, stream, it, injectionContextId)
            newChunkedResponse(OK, "application/javascript", stream)
        } ?: newFixedLengthResponse(NOT_FOUND, "application/javascript", null)
    }

    /**
     * On error the stream gets an empty byte array, so the reader still receives a response, with
     * an empty body, rather than waiting for bytes.
     */
    private fun addMraidToStream(mraid: String, stream: BlockingFileInputStream, injectionContextId: String?) {
        generateMraidInjectionContext(injectionContextId)
            .subscribeBy(
                onError = {
                    Log.warn("Error creating Mraid injection context: $it")
                    stream.bytesAreInMemory(byteArrayOf())
                },
                success = {
                    val mraidWithInjection = """
                        $mraid
                        
                        $it
                    """
                    stream.bytesAreInMemory(mraidWithInjection.toByteArray())
                }
            )
    }

    /**
     * Unlike the global variant, this one builds the injection context inline and fills the stream
     * before returning.
     */
    private fun addMraidToStream(mraid: String, stream: BlockingFileInputStream, article: NewsArticleFeedArticle, injectionContextId: String?) {
        stream.bytesAreInMemory("""
            $mraid
            
            ${generateMraidInjectionContext(article, injectionContextId)}
        """.toByteArray())
    }

    private fun badRequestResponse(): Response {
        return newFixedLengthResponse(BAD_REQUEST, "text/html", "")
    }

    private fun notFoundResponse(): Response {
        return newFixedLengthResponse(NOT_FOUND, "text/html", "")
    }

    private fun internalErrorResponse(): Response {
        return newFixedLengthResponse(INTERNAL_ERROR, "text/html", "")
    }

    /**
     * The ok variants are used only for the article page route: they log the intended status and
     * send 200 with the localized error page.
     */
    private fun okBadRequestResponse(): Response {
        Log.error("Error serving article: " + BAD_REQUEST.getDescription())
        return newFixedLengthResponse(OK, "text/html", makeErrorHTML())
    }

    private fun okNotFoundResponse(): Response {
        Log.error("Error serving article: " + NOT_FOUND.getDescription())
        return newFixedLengthResponse(OK, "text/html", makeErrorHTML())
    }

    private fun okInternalErrorResponse(): Response {
        Log.error("Error serving article: " + INTERNAL_ERROR.getDescription())
        return newFixedLengthResponse(OK, "text/html", makeErrorHTML())
    }

    private fun makeErrorHTML(): String {
        // The message comes from localeContext, which was captured at construction, so it stays in
        // that locale.
        return """
    <!DOCTYPE html>
    <html>
        <head>
            <title></title>
            <meta name='viewport' content='width=device-width, initial-scale=1.0, maximum-scale=1.0, minimum-scale=1.0, user-scalable=no'>
            <style>
                p { font: -apple-system-body; text-align: center; margin-top: 8ex; }
            </style>
        </head>
        <body>
            <p>
                ${localeContext.getString(R.string.ui_unable_to_load_article)}
            </p>
        </body>
    </html>
    """
    }

    /**
     * Returns null when no newsNetworking was available at construction; otherwise it returns the
     * article part of the fetch result.
     */
    override fun getFullArticle(publisherId: String, contentHash: String?) =
        newsNetworking?.fetchArticle(publisherId, contentHash)?.article

}

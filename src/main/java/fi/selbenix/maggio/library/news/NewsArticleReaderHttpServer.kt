/*
 * Runs a local NanoHTTPD server that serves one news article, its assets and an MRAID script to a
 * web view. The server calls back into handleRequest, which splits the request path and reads the
 * first segment in one of three ways: an article UUID, the word "global", or an
 * "injectionContext-" name. Article HTML and non-local assets are fetched remotely through
 * NewsNetworking. The mraid.js script gets an injected client context. Files under app-assets are
 * streamed from disk, but only after they are confirmed to be inside the allowed directory. Call
 * start before reading listeningPort, and stop when done.
 */
package fi.selbenix.maggio.library.news

import android.webkit.MimeTypeMap
import fi.iki.elonen.NanoHTTPD
import fi.kaleva.android.R
import fi.selbenix.common.Helpers
import fi.selbenix.common.Log
import fi.selbenix.common.analytics.http.AnalyticsJsonWrapper
import fi.selbenix.maggio.library.util.LocaleContext
import fi.selbenix.maggio.library.util.LocaleContextHolder
import fi.selbenix.maggio.library.Provider
import fi.selbenix.maggio.library.assetpacks.AssetPackHolder
import fi.selbenix.maggio.library.news.analytics.NewsArticleAnalyticsDataAggregator
import fi.selbenix.maggio.library.news.asset.NewsLocalFileResponse
import java.io.File
import java.util.UUID
import java.util.concurrent.Executor
import java.util.concurrent.ScheduledExecutorService

/**
 * The port defaults to AUTO (0) and is handed to the server implementation; the port actually used
 * is read back through listeningPort.
 */
class NewsArticleReaderHttpServer(
    private val article: NewsArticle,
    private val assetsDir: String?,
    private val mraidFileProvider: () -> File?,
    private val executor: ScheduledExecutorService,
    private val callbackExecutor: Executor,
    private val newsConfig: NewsConfig?,
    port: Int = AUTO,
) : HttpServerResponseProvider, NewsArticleHttpServerFullArticleProvider {
    private val mimeTypeMap = MimeTypeMap.getSingleton()
    /**
     * Passes this object as the response provider, so requests the server receives are routed to
     * handleRequest.
     */
    private val server = NewsArticleHttpServerImplementation(this, port)
    private val localeContext: LocaleContext = LocaleContextHolder.localeContext

    val listeningPort: Int
        get() {
            return server.listeningPort
        }

    /**
     * Stays null unless a Cronet engine is available and the config has a remote download base
     * URL. Without it, article HTML requests get the OK error page and other remote asset requests
     * get 400.
     */
    private val newsNetworking: NewsNetworking? =
        Provider.newsCronetInstance.value?.value?.let { cronetEngine ->
            newsConfig?.remoteArticlesConfig?.remoteArticlesDownloadBaseUrl?.let { baseUrl ->
                NewsNetworking(cronetEngine = cronetEngine, baseUrl = baseUrl)
            }
        }

    override fun handleRequest(session: NanoHTTPD.IHTTPSession): NanoHTTPD.Response {
        session as NanoHTTPD.HTTPSession
        Log.debug("NewsArticleHttpServer: Handling request " + session.uri)

        // For "/<uuid>/app-assets/img/a.png" this gives ["", "<uuid>", "app-assets", "img",
        // "a.png"], because the leading slash yields an empty first element.
        val parts = session.uri.split("/")
        // A path such as "/x" splits into only two parts, so it has no request path after the
        // first segment and is rejected.
        if (parts.size < 3) {
            return badRequestResponse()
        }

        // Turns "injectionContext-news" into "news". Any other first segment gives null.
        val injectionContextName = parts[1].takeIf {
            it.startsWith(prefix = "injectionContext-")
        }?.substringAfter("injectionContext-")
        var path: File
        // A first segment that is neither "global" nor an injection context is treated as an
        // article id and parsed as a UUID.
        if ((parts[1] != "global" && injectionContextName == null)) {
            val uuid = UUID.fromString(parts[1])
            // For "/<uuid>/" this is the empty string, which asks for the article HTML itself.
            val requestPath = parts.subList(fromIndex = 2, toIndex = parts.size).joinToString("/")

            // Article-scoped requests accept mraid.js both at the root and under app-assets. The
            // global branch accepts only the app-assets form.
            if (requestPath == "mraid.js" || requestPath == "app-assets/mraid.js") {
                return mraidFileProvider()?.absoluteFile?.let {
                    handleMraid(injectionContextName = null, file = it, articleId = uuid)
                } ?: internalErrorResponse()
            } else if (requestPath.isEmpty()) {
                // Every failure while loading the article HTML is answered with status 200 and a
                // localized error page, so the web view shows a readable message. The failure kind
                // is logged instead of being sent as an HTTP status.
                val nn = newsNetworking ?: return okBadRequestResponse()
                return when (val result = nn.fetchArticleHtml(article)) {
                    is NewsNetworkingResult.Ok -> {
                        NanoHTTPD.newChunkedResponse(
                            NanoHTTPD.Response.Status.OK,
                            result.mimeType,
                            result.content
                        )
                    }

                    is NewsNetworkingResult.DownloadError -> {
                        okInternalErrorResponse()
                    }

                    is NewsNetworkingResult.HttpError -> {
                        okNotFoundResponse()
                    }

                    is NewsNetworkingResult.ContentError -> {
                        okInternalErrorResponse()
                    }
                }
            } else if (requestPath.startsWith("app-assets/")) {
                path = assetsDir?.let {
                    // Starts at index 3 to drop the "app-assets" segment, so
                    // "/<uuid>/app-assets/img/a.png" resolves to "img/a.png" inside assetsDir.
                    val filePath = parts.subList(fromIndex = 3, toIndex = parts.size).joinToString("/")
                    fileInsideDirectory(it, filePath)
                } ?: return notFoundResponse()
                if (!path.exists()) {
                    return notFoundResponse()
                }
                // fall through
            } else {
                val nn = newsNetworking ?: return badRequestResponse()
                // Unlike the article HTML, remote asset failures return real error statuses (500
                // or 404), so the page sees the asset as failed.
                return when (val result = nn.fetchArticleAsset(article, requestPath)) {
                    is NewsNetworkingResult.Ok -> {
                        NanoHTTPD.newChunkedResponse(
                            NanoHTTPD.Response.Status.OK,
                            result.mimeType,
                            result.content
                        )
                    }

                    is NewsNetworkingResult.DownloadError -> {
                        internalErrorResponse()
                    }

                    is NewsNetworkingResult.HttpError -> {
                        notFoundResponse()
                    }

                    is NewsNetworkingResult.ContentError -> {
                        internalErrorResponse()
                    }
                }
            }
        } else {
            val injectionContext = injectionContextName
            val requestPath = parts.subList(fromIndex = 2, toIndex = parts.size).joinToString("/")
            if (requestPath == "app-assets/mraid.js") {
                return mraidFileProvider()?.absoluteFile?.let {
                    handleMraid(injectionContext, file = it, articleId = null)
                } ?: internalErrorResponse()
            } else if (requestPath.startsWith("app-assets/")) {
                // Global and injection-context requests read from the asset pack directory instead
                // of the constructor's assetsDir.
                val assetsDir = AssetPackHolder.getAssetPack()?.assetsDir ?: return notFoundResponse()
                val relativePath = parts.subList(fromIndex = 3, toIndex = parts.size).joinToString("/")
                path = fileInsideDirectory(assetsDir, relativePath) ?: return notFoundResponse()
                if (!path.exists()) {
                    return notFoundResponse()
                }
            } else {
                return notFoundResponse()
            }
        }
        // The MIME type comes from the full request URI's extension. The file is streamed in
        // chunks through an input stream that uses the two executors.
        return NanoHTTPD.newChunkedResponse(
            NanoHTTPD.Response.Status.OK,
            mimeTypeForFile(session.uri),
            NewsLocalFileResponse.Factory.createFileWaitingInputStream(
                filePath = path.absolutePath,
                executor = executor,
                callbackExecutor = callbackExecutor,
            )
        )
    }

    fun start() {
        // The first argument is NanoHTTPD's socket read timeout in milliseconds. Passing false
        // means the server thread is not a daemon, so stop must be called to end it.
        server.start(5000, /* daemon = */ false)
        Log.debug("NewsArticleHttpServer: Starting at port $listeningPort")
    }

    fun stop() {
        server.stop()
        Log.debug("NewsArticleHttpServer: Stopping at port $listeningPort")
    }

    override fun getFullArticle(article: NewsArticle): NewsArticle {
        // Falls back to the article passed in when networking is unavailable or the fetch yields
        // null.
        return newsNetworking?.fetchArticle(article) ?: article
    }

    private fun badRequestResponse(): NanoHTTPD.Response {
        return htmlResponse(NanoHTTPD.Response.Status.BAD_REQUEST)
    }

    private fun okBadRequestResponse(): NanoHTTPD.Response {
        // Serve up an error HTML with status OK and log the error
        Log.error("Error serving article: " + NanoHTTPD.Response.Status.BAD_REQUEST.description)
        return htmlResponse(NanoHTTPD.Response.Status.OK, makeErrorHTML())
    }

    private fun okNotFoundResponse(): NanoHTTPD.Response {
        // Serve up an error HTML with status OK and log the error
        Log.error("Error serving article: " + NanoHTTPD.Response.Status.NOT_FOUND.description)
        return htmlResponse(NanoHTTPD.Response.Status.OK, makeErrorHTML())
    }

    private fun okInternalErrorResponse(): NanoHTTPD.Response {
        // Serve up an error HTML with status OK and log the error
        Log.error("Error serving article: " + NanoHTTPD.Response.Status.INTERNAL_ERROR.description)
        return htmlResponse(NanoHTTPD.Response.Status.OK, makeErrorHTML())
    }

    private fun internalErrorResponse(): NanoHTTPD.Response {
        return htmlResponse(NanoHTTPD.Response.Status.INTERNAL_ERROR)
    }

    private fun makeErrorHTML(): String {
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

    private fun notFoundResponse(): NanoHTTPD.Response {
        return htmlResponse(NanoHTTPD.Response.Status.NOT_FOUND)
    }

    /**
     * The body defaults to empty, so the plain error responses carry only a status.
     */
    private fun htmlResponse(
        status: NanoHTTPD.Response.IStatus,
        html: String = "",
    ): NanoHTTPD.Response {
        return NanoHTTPD.newFixedLengthResponse(status, "text/html", html)
    }

    private fun handleMraid(
        injectionContextName: String?,
        file: File,
        articleId: UUID?,
    ): NanoHTTPD.Response {
        // A script that cannot be read produces a 404 with a JavaScript content type and no body.
        val script: String = Helpers.loadStringFromDisk(file)
            ?: return NanoHTTPD.newFixedLengthResponse(
                NanoHTTPD.Response.Status.NOT_FOUND,
                "application/javascript",
                null,
            )
        // Starts from the analytics context for the article, or an empty map when no aggregator is
        // configured. Global requests pass a null article id.
        val clientContext: MutableMap<String, Any?> = NewsArticleAnalyticsDataAggregator.configuredInstance
            ?.analyticsContextJson(articleId)
            ?.toMutableMap()
            ?: mutableMapOf()
        // Named injection context entries are added after this key, so a context that defines the
        // same key overrides it.
        clientContext["richie_local_news_ids"] = Provider.static.localNewsFeedIdListManager.ids
        injectionContextName?.let { name ->
            InjectionContextProvider.contexts[name]?.context?.let { clientContext.putAll(it) }
        }

        // Appends a statement after the script that assigns the serialized context to
        // richie.injectedClientContext. The script must therefore define the richie object before
        // this line runs.
        val scriptWithContext = "\n            " +
            script +
            "\n            " +
            "\n            " +
            "richie.injectedClientContext = ${AnalyticsJsonWrapper(clientContext)}" +
            "\n        "

        return NanoHTTPD.newFixedLengthResponse(
            NanoHTTPD.Response.Status.OK,
            "application/javascript",
            scriptWithContext,
        )
    }

    private fun mimeTypeForFile(uri: String): String {
        return uri.mimeType(mimeTypeMap)
    }

    /**
     * Canonical paths resolve ".." and symbolic links. A relativePath of "../x" therefore resolves
     * outside the base, and the method returns null, which callers turn into 404. An IOException
     * while resolving also gives null. On success it returns the non-canonical File.
     */
    private fun fileInsideDirectory(baseDir: String, relativePath: String): File? {
        val file = File(baseDir, relativePath)
        return try {
            val basePath = File(baseDir, "").canonicalPath
            val filePath = file.canonicalPath
            // Adding the separator keeps a sibling such as "/data/assets2" from matching the base
            // "/data/assets". The check is skipped when the base already ends in a separator, as
            // the root does.
            val prefix = if (basePath.endsWith(File.separator)) basePath else basePath + File.separator
            file.takeIf { filePath == basePath || filePath.startsWith(prefix) }
        } catch (e: java.io.IOException) {
            null
        }
    }

    companion object {
        const val AUTO = 0
    }
}

/**
 * Checks gallery photos first, then plain assets, and returns true on the first entry whose
 * localName matches. Null lists are skipped.
 */
private fun NewsArticle.hasAsset(localName: String): Boolean {
    photoGalleries?.let { galleries ->
        for (gallery in galleries) {
            for (photo in gallery) {
                if (photo.localName == localName) {
                    return true
                }
            }
        }
    }
    assets?.let { articleAssets ->
        for (asset in articleAssets) {
            if (asset.localName == localName) {
                return true
            }
        }
    }
    return false
}

/**
 * Uses the same search order as hasAsset. A matching photo maps to PHOTOS_REQUIRED_BY_HTML or
 * GALLERY_PHOTOS according to its requiredByHtml flag. Matching assets map to ASSETS.
 */
private fun NewsArticle.typeOfAsset(localName: String): NewsArticleAssetType {
    photoGalleries?.let { galleries ->
        for (gallery in galleries) {
            for (photo in gallery) {
                if (photo.localName == localName) {
                    return if (photo.requiredByHtml) {
                        NewsArticleAssetType.PHOTOS_REQUIRED_BY_HTML
                    } else {
                        NewsArticleAssetType.GALLERY_PHOTOS
                    }
                }
            }
        }
    }
    assets?.let { articleAssets ->
        for (asset in articleAssets) {
            if (asset.localName == localName) {
                return NewsArticleAssetType.ASSETS
            }
        }
    }
    // A name found nowhere is also reported as ASSETS, so callers cannot use this result to tell
    // whether the asset exists.
    return NewsArticleAssetType.ASSETS
}

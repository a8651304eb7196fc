package fi.selbenix.maggio.library.news

import android.net.Uri
import android.webkit.MimeTypeMap
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import fi.selbenix.common.Helpers
import fi.selbenix.common.Log
import fi.selbenix.common.coroutines.runBlockingWithOuterScope
import fi.selbenix.common.rx.subscribeBy
import fi.selbenix.maggio.library.Provider
import fi.selbenix.maggio.library.articleassets.ArticleAssetAccess
import fi.selbenix.maggio.library.login.oauth2.OAuth2JavaScriptTokens
import fi.selbenix.maggio.library.news.asset.BlockingFileInputStream
import fi.selbenix.maggio.library.news.asset.NewsLocalFileResponse
import fi.selbenix.maggio.library.standalone.R
import fi.selbenix.maggio.library.util.StringProvider
import java.io.ByteArrayInputStream
import java.io.File
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executor
import java.util.concurrent.ScheduledExecutorService

/**
 * Class in charge of routing web resource requests made to a 'local assets' urls.
 *
 * It is usually called from an [android.webkit.WebViewClient], which is given to an Android [android.webkit.WebView]
 * to handle all local asset requests.
 *
 * It must NOT be used to intercept requests to some outside asset server like in the following example:
 * e.g. in the article 'https://example.com/article.html', the asset 'https://example.com/teaser.png' is an outside
 * asset that should never be intercepted since it cannot be a local asset. Even if our custom url scheme is
 * 'https://example.com/_local_assets_', the asset is not using it, so it should never be given to [interceptRequest].
 *
 * @constructor
 * @param articleAssetAccess Access to the asset download manager (to find app assets)
 * @param mraidFileProvider A function that returns the mraid.js file
 * @param executor An executor that is used to read file chunks in the background
 * @param callbackExecutor An executor that is used to execute the callbacks for the file chunks
 * @param stringProvider Provider to get localization strings to show the fallback html in error cases
 */
class LocalAssetUrlInterceptor(
    private val articleAssetAccess: ArticleAssetAccess,
    private val mraidFileProvider: () -> File?,
    private val executor: ScheduledExecutorService,
    private val callbackExecutor: Executor,
    private val stringProvider: StringProvider,
) {
    private val mimeTypeMap: MimeTypeMap = MimeTypeMap.getSingleton()

    /**
     * Intercept a web resource request.
     *
     * @param request           The web resource request to intercept, coming from a WebView.
     * @param onArticleLoadFailed Callback to notify when the article webview fails to load
     * @param useArticleJavaScriptAsset Whether to combine the article JavaScript asset configured in the app config
     *                          with the mraid.js file to intercept with or, instead, serve only mraid.js (the default).
     * @return A web resource response to return to the WebView that gave the request, or `null` if the request should not
     * be intercepted (i.e. the URL is not of the correct 'local assets' type)
     */
    fun interceptRequest(
        request: WebResourceRequest,
        onArticleLoadFailed: () -> Unit = {/* NO-OP */},
        useArticleJavaScriptAsset: Boolean = false,
    ): WebResourceResponse? = runBlockingWithOuterScope {
        // Anything outside the configured prefix returns null, so the WebView loads it itself. The
        // prefix is read from the user profile on every call.
        if (!request.url.toString().startsWith(urlInterceptionPrefix)) {
            return@runBlockingWithOuterScope null
        }

        Log.debug("Intercepting request for URL: ${request.url}")

        val url = request.url
        when (val urlType = LocalAssetUrlParser.parse(url)) {
            is LocalAssetRequestTarget.AppAsset -> {
                // The MIME type below comes from the request URL, not from the asset's file path.
                val asset = articleAssetAccess.asset(urlType.path)
                return@runBlockingWithOuterScope if (asset != null) {
                    NewsLocalFileResponse.create(
                        asset.absolutePath,
                        mimeTypeForFile(url),
                        executor,
                        callbackExecutor,
                    )
                } else {
                    notFoundResponse()
                }
            }

            is LocalAssetRequestTarget.Article -> {
                // Failures for the article page itself call onArticleLoadFailed and answer 200
                // with the localized error page. Failures for its sub-assets below answer with
                // bare 400/404/500 statuses and an empty body.
                val networking = newsNetworking
                if (networking == null) {
                    onArticleLoadFailed()
                    return@runBlockingWithOuterScope okBadRequestResponse()
                }

                val result = networking.fetchArticleHtml(urlType.articleId.publisherId)
                return@runBlockingWithOuterScope when (result) {
                    is NewsNetworkingResult.Ok -> {
                        WebResourceResponse(result.mimeType, "utf-8", result.content)
                    }
                    is NewsNetworkingResult.ContentError -> {
                        onArticleLoadFailed()
                        okInternalErrorResponse()
                    }
                    is NewsNetworkingResult.DownloadError -> {
                        onArticleLoadFailed()
                        okInternalErrorResponse()
                    }
                    is NewsNetworkingResult.HttpError -> {
                        onArticleLoadFailed()
                        okNotFoundResponse()
                    }
                }
            }

            is LocalAssetRequestTarget.ArticleAsset -> {
                // Unlike the article branch, a missing NewsNetworking here does not call
                // onArticleLoadFailed.
                val networking = newsNetworking
                if (networking == null) {
                    return@runBlockingWithOuterScope badRequestResponse()
                }

                val result = networking.fetchArticleAsset(urlType.articleId.publisherId, urlType.path)
                return@runBlockingWithOuterScope when (result) {
                    is NewsNetworkingResult.Ok -> {
                        WebResourceResponse(result.mimeType, "utf-8", result.content)
                    }
                    is NewsNetworkingResult.ContentError -> {
                        internalErrorResponse()
                    }
                    is NewsNetworkingResult.DownloadError -> {
                        internalErrorResponse()
                    }
                    is NewsNetworkingResult.HttpError -> {
                        notFoundResponse()
                    }
                }
            }

            is LocalAssetRequestTarget.Mraid -> {
                // Without an mraid.js file there is nothing to serve, so the answer is 500.
                val mraidFile = mraidFileProvider()?.absoluteFile
                    ?: return@runBlockingWithOuterScope internalErrorResponse()
                // An articleId present selects the overload that also fetches the feed article for
                // the injection context. Otherwise only the guid is used.
                return@runBlockingWithOuterScope urlType.articleId?.let { articleId ->
                    handleMraid(mraidFile, articleId.publisherId, urlType.injectionContextGuid, useArticleJavaScriptAsset)
                } ?: handleMraid(mraidFile, urlType.injectionContextGuid, useArticleJavaScriptAsset)
            }

            // The URL has the interception prefix but no recognised target, so it is not
            // intercepted.
            null -> null
        }
    }

    private val urlInterceptionPrefix: String
        get() = Provider.static.userProfile.urlInterceptionPrefix

    private val newsNetworking: NewsNetworking?
        get() = Provider.async?.newsNetworking

    private suspend fun handleMraid(mraidFile: File, injectionContextGuid: String, useArticleJavaScriptAsset: Boolean): WebResourceResponse {
        val source = mraidSource(mraidFile, useArticleJavaScriptAsset)
            ?: return htmlResponse(HttpResponse.NotFound, mimeType = "application/javascript")

        // The response is built around this stream before its bytes may be set, because the
        // injection context arrives asynchronously in addMraidToStream.
        val stream = BlockingFileInputStream()
        addMraidToStream(source, stream, injectionContextGuid, oauth2Tokens())
        return WebResourceResponse("application/javascript", "utf-8", stream)
    }

    private suspend fun handleMraid(mraidFile: File, publisherId: String, injectionContextGuid: String, useArticleJavaScriptAsset: Boolean): WebResourceResponse {
        val networking = newsNetworking
            ?: return badRequestResponse()

        val source = mraidSource(mraidFile, useArticleJavaScriptAsset)
            ?: return htmlResponse(HttpResponse.NotFound, mimeType = "application/javascript")

        val latch = CountDownLatch(1)
        var article: NewsArticleFeedArticle? = null

        val articleFeedArticleSingle = networking.articleFeedArticle(publisherId).map { it.article }
        articleFeedArticleSingle.subscribeBy(
            onError = { error ->
                Log.warn("Error creating Mraid injection context for $publisherId: $error")
                latch.countDown()
            },
            onSuccess = {
                article = it
                latch.countDown()
            }
        )

        // Blocks this thread until the Single has either succeeded or failed. Both callbacks count
        // down, so this wait ends either way. After an error, article stays null and the request
        // gets a 404.
        latch.await()
        val resolvedArticle = article
            ?: return htmlResponse(HttpResponse.NotFound, mimeType = "application/javascript")

        val stream = BlockingFileInputStream()
        addMraidToStream(source, stream, resolvedArticle, injectionContextGuid, oauth2Tokens())
        return WebResourceResponse("application/javascript", "utf-8", stream)
    }

    /**
     * Returns null only when mraid.js cannot be read. A missing config, asset name, asset file or
     * unreadable asset all fall back to plain mraid.js.
     */
    private suspend fun mraidSource(mraidFile: File, useArticleJavaScriptAsset: Boolean): String? {
        val mraidJs = Helpers.loadStringFromDisk(mraidFile) ?: return null
        if (!useArticleJavaScriptAsset) return mraidJs

        val userProfile = Provider.static.userProfile
        val newsConfig = userProfile.appConfig?.newsConfig ?: return mraidJs
        val assetName = newsConfig.articleJavaScriptAsset ?: return mraidJs

        val assetFile = articleAssetAccess.asset(assetName)
        if (assetFile == null) {
            // The asset is configured but missing locally, so fall back to serving plain mraid.js.
            Log.warn("Article JS asset '$assetName' is configured but was not found, serving plain mraid.js")
            return mraidJs
        }

        val articleJavaScript = Helpers.loadStringFromDisk(assetFile)
        if (articleJavaScript == null) {
            Log.warn("Failed to read article JS asset '$assetName', serving plain mraid.js")
            return mraidJs
        }
        return ArticleJavaScriptAssetKt.articleJavaScriptWithMraid(articleJavaScript, mraidJs, newsConfig.articleJavaScriptAppendsToMraidJs)
    }

    private suspend fun oauth2Tokens(): OAuth2JavaScriptTokens {
        val userProfile = Provider.static.userProfile
        // Tokens are exposed only when the flag is exactly true. A null app config or oauth2
        // config gives none. With no login manager yet, read is still called with null.
        return if (userProfile.appConfig?.oauth2Config?.exposeTokensInArticleContext == true) {
            val oauth2LoginManager = Provider.async?.oauth2LoginManager
            if (oauth2LoginManager == null) {
                Log.warn("OAuth2 tokens are configured to be exposed, but there is no login manager yet")
            }
            OAuth2JavaScriptTokens.read(oauth2LoginManager)
        } else {
            OAuth2JavaScriptTokens.none
        }
    }

    private fun addMraidToStream(mraidJs: String, stream: BlockingFileInputStream, injectionContextGuid: String, tokens: OAuth2JavaScriptTokens) {
        // The error path still calls bytesAreInMemory, with an empty array, so the stream is
        // always given its content, even if that content is empty.
        InjectionContextProviderKt.generateMraidInjectionContext(injectionContextGuid, tokens).subscribeBy(
            onError = { error ->
                Log.warn("Error creating Mraid injection context: $error")
                stream.bytesAreInMemory(byteArrayOf())
            },
            onSuccess = { mraidInjectionContext ->
                val data =
                    """
                        $mraidJs
                        
                        $mraidInjectionContext
                    """.toByteArray()
                stream.bytesAreInMemory(data)
            }
        )
    }

    private fun addMraidToStream(
        mraidJs: String,
        stream: BlockingFileInputStream,
        article: NewsArticleFeedArticle,
        injectionContextGuid: String,
        tokens: OAuth2JavaScriptTokens,
    ) {
        // Unlike the overload above, the injection context is generated inline here, so the bytes
        // are set before handleMraid returns the response.
        val data =
            """
            $mraidJs
            
            ${InjectionContextProviderKt.generateMraidInjectionContext(article, injectionContextGuid, tokens)}
        """.toByteArray()
        stream.bytesAreInMemory(data)
    }

    private fun mimeTypeForFile(uri: Uri): String =
        mimeType(uri.toString(), mimeTypeMap)

    /**
     * These three give identical responses: 200 with the error page as body. Separate names keep
     * the mapping from each result type explicit.
     */
    private fun okInternalErrorResponse(): WebResourceResponse = htmlResponse(HttpResponse.Ok, html = errorHtml())

    private fun okNotFoundResponse(): WebResourceResponse = htmlResponse(HttpResponse.Ok, html = errorHtml())

    private fun okBadRequestResponse(): WebResourceResponse = htmlResponse(HttpResponse.Ok, html = errorHtml())

    private fun internalErrorResponse(): WebResourceResponse = htmlResponse(HttpResponse.InternalError)

    private fun notFoundResponse(): WebResourceResponse = htmlResponse(HttpResponse.NotFound)

    private fun badRequestResponse(): WebResourceResponse = htmlResponse(HttpResponse.BadRequest)

    private fun errorHtml(): String = """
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
                ${stringProvider.getString(R.string.ui_unable_to_load_article)}
            </p>
        </body>
    </html>
    """

    /**
     * The default body is empty. The mraid handlers pass an application/javascript MIME type so a
     * 404 still carries a script type.
     */
    private fun htmlResponse(response: HttpResponse, html: String = "", mimeType: String = "text/html"): WebResourceResponse =
        WebResourceResponse(
            mimeType,
            "utf-8",
            response.statusCode,
            response.reasonPhrase,
            mapOf<String, String>(),
            ByteArrayInputStream(html.toByteArray()),
        )

    /**
     * Supplies the status code and reason phrase for the WebResourceResponse constructor, which
     * rejects an empty reason phrase.
     */
    sealed interface HttpResponse {
        val statusCode: Int
        val reasonPhrase: String

        data object Ok : HttpResponse {
            override val statusCode: Int
                get() = 200
            override val reasonPhrase: String
                get() = "OK"
        }
        data object BadRequest : HttpResponse {
            override val statusCode: Int
                get() = 400
            override val reasonPhrase: String
                get() = "Bad Request"
        }
        data object NotFound : HttpResponse {
            override val statusCode: Int
                get() = 404
            override val reasonPhrase: String
                get() = "Not Found"
        }
        data object InternalError : HttpResponse {
            override val statusCode: Int
                get() = 500
            override val reasonPhrase: String
                get() = "Internal Error"
        }
    }

    companion object {
        const val AUTO = 0
        private const val FORWARD_SLASH_REPLACEMENT = "---forward-slash---"

        fun decode(encodedString: String): String = encodedString.replace(FORWARD_SLASH_REPLACEMENT, "/")

        /**
         * Replaces every "/" with the marker, e.g. "a/b" becomes "a---forward-slash---b". decode
         * turns it back into "a/b".
         */
        fun encode(string: String): String = string.replace("/", FORWARD_SLASH_REPLACEMENT)
    }
}

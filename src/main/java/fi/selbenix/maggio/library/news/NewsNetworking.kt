package fi.selbenix.maggio.library.news

import android.webkit.MimeTypeMap
import com.google.gson.reflect.TypeToken
import fi.selbenix.common.Log
import fi.selbenix.common.extensions.toAndroidUri
import fi.selbenix.maggio.library.news.cache.NewsCache
import fi.selbenix.rxjava.Single
import fi.selbenix.rxjava.schedulers.Schedulers
import org.chromium.net.CronetEngine
import java.io.ByteArrayInputStream
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

/**
 * Fetches single articles from the article service: `<articleBaseUrl>/<publisherId>` is the
 * article's JSON and `<articleBaseUrl>/<publisherId>/<path>` one of its assets. The article JSON
 * goes through the feed filter's filterArticle when there is one. An article that cannot be
 * downloaded is read from the offline cache, if it keeps one.
 *
 * @param connectionCallback rewrites each asset URL before it is requested (e.g. to an image
 * scaled for the screen).
 */
class NewsNetworking(
    private val appNetworking: CronetConnectionProvider,
    private val feedItemTransformer: FeedTransformer? = null,
    private val articleBaseUrl: String,
    private val cache: NewsCache? = null,
    private val connectionCallback: ((String) -> String)? = null,
) {
    constructor(cronetEngine: CronetEngine, baseUrl: String) :
        this(appNetworking = CronetConnectionProvider(cronetEngine), articleBaseUrl = baseUrl)

    /**
     * Opens the app's HTTP connections through its Cronet engine.
     */
    class CronetConnectionProvider(private val cronetEngine: CronetEngine) {
        fun openConnection(url: URL): HttpURLConnection = cronetEngine.openConnection(url) as HttpURLConnection
    }

    private val gson = NewsFeedParser.singleArticleGson()

    fun articleFeedArticle(identification: NewsArticleIdentification): Single<NewsNetworkingArticleData> =
        articleFeedArticle(identification.publisherId)

    /**
     * Runs on the IO scheduler; fails when the article can be neither downloaded nor read from
     * the cache.
     */
    fun articleFeedArticle(publisherId: String): Single<NewsNetworkingArticleData> =
        Single.fromCallable { articleData(publisherId) }.subscribeOn(Schedulers.io())

    /**
     * Blocking; null when the article cannot be had.
     */
    fun fetchArticle(publisherId: String): NewsNetworkingArticleData? =
        try {
            articleData(publisherId)
        } catch (e: Exception) {
            Log.warn("Failed to fetch article $publisherId: $e")
            null
        }

    /**
     * The full article with its content, under the publisher id that it was asked for; null when
     * it cannot be had.
     */
    fun fetchArticle(article: NewsArticle): NewsArticle? {
        val data = fetchArticle(article.publisherId) ?: return null
        return try {
            NewsFeedParser.singleArticleGson()
                .fromJson(data.data.toString(Charsets.UTF_8), NewsSectionFeedArticle::class.java)
                .also { it.overriddenPublisherId = article.publisherId }
        } catch (e: Exception) {
            Log.warn("Failed to parse article ${article.publisherId}: $e")
            null
        }
    }

    /**
     * The article's content_html_document as text/html; ContentError when the article has none.
     */
    internal fun fetchArticleHtml(publisherId: String): NewsNetworkingResult {
        val result = download(articleUrl(publisherId))
        if (result !is NewsNetworkingResult.Ok) return result
        return try {
            val json = transformed(result.content.readBytes().toString(Charsets.UTF_8))
            val article = NewsFeedParser.singleArticleGson().fromJson(json, NewsSectionFeedArticle::class.java)
            val html = article.contentHTMLDocument ?: return NewsNetworkingResult.ContentError
            NewsNetworkingResult.Ok(ByteArrayInputStream(html.toByteArray(Charsets.UTF_8)), "text/html")
        } catch (e: Exception) {
            Log.warn("Failed to read the HTML of article $publisherId: $e")
            NewsNetworkingResult.ContentError
        }
    }

    internal fun fetchArticleAsset(publisherId: String, path: String): NewsNetworkingResult {
        val url = articleUrl(publisherId).toString().trimEnd('/') + "/" + path.trimStart('/')
        return download(URL(connectionCallback?.invoke(url) ?: url))
    }

    private fun articleUrl(publisherId: String): URL =
        URL(URL(articleBaseUrl).toAndroidUri().buildUpon().appendPath(publisherId).build().toString())

    private fun articleData(publisherId: String): NewsNetworkingArticleData {
        val json = when (val result = download(articleUrl(publisherId))) {
            is NewsNetworkingResult.Ok -> transformed(result.content.readBytes().toString(Charsets.UTF_8))
            else -> cache?.articleData(NewsArticleIdentification(publisherId))?.toString(Charsets.UTF_8)
                ?: throw IOException("Article $publisherId not available: $result")
        }
        val article = gson.fromJson(json, NewsArticleFeedArticle::class.java)
            ?: throw IOException("Article $publisherId is empty")
        // publisher_id may be missing from the JSON, even though the Kotlin type says otherwise.
        @Suppress("SENSELESS_COMPARISON")
        if (article.publisherId == null) throw IOException("Article $publisherId has no publisher_id")
        article.rawValues = gson.fromJson(json, object : TypeToken<Map<String, Any>>() {}.type)
        return NewsNetworkingArticleData(article, json.toByteArray(Charsets.UTF_8))
    }

    private fun transformed(json: String): String = feedItemTransformer?.transformArticle(json) ?: json

    /**
     * The whole body in memory, with the server's MIME type or one guessed from the file extension.
     */
    internal fun download(url: URL): NewsNetworkingResult =
        try {
            val connection = appNetworking.openConnection(url)
            try {
                val code = connection.responseCode
                if (code !in 200..299) {
                    NewsNetworkingResult.HttpError(code)
                } else {
                    val bytes = connection.inputStream.use { it.readBytes() }
                    val mimeType = connection.contentType?.substringBefore(';')?.trim()
                        ?: MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(url.toString()))
                        ?: "application/octet-stream"
                    NewsNetworkingResult.Ok(ByteArrayInputStream(bytes), mimeType)
                }
            } finally {
                connection.disconnect()
            }
        } catch (e: IOException) {
            NewsNetworkingResult.DownloadError(e)
        }
}

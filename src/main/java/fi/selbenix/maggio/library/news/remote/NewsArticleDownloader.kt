package fi.selbenix.maggio.library.news.remote

import fi.selbenix.common.CoroutineContexts
import fi.selbenix.common.coroutines.UrlAsyncFactory
import fi.selbenix.common.extensions.toAndroidUri
import fi.selbenix.maggio.library.news.NewsFeedParser
import fi.selbenix.maggio.library.news.NewsSectionFeedArticle
import kotlinx.coroutines.withContext
import java.net.URL
import kotlin.text.Charsets

/**
 * Downloads one article by the ID provided.
 *
 * @param baseUrl Base URL to download articles from. The article ID will be added by
 * [downloadArticle].
 */
public class NewsArticleDownloader(
    private val baseUrl: URL,
    private val urlAsyncFactory: UrlAsyncFactory
) {
    /**
     * Downloads an article using a publisher ID
     */
    public suspend fun downloadArticle(articleId: String): NewsSectionFeedArticle {
        // The ID becomes one encoded path segment after the base path, so an ID "a b" is appended
        // as "a%20b".
        val uri = baseUrl.toAndroidUri().buildUpon()
            .appendPath(articleId).build()
        val bytes = urlAsyncFactory.makeMemory(uri.toString()).bytes
        val article = parseArticle(bytes)
        // Set after parsing so the requested ID takes precedence over any value read from the
        // JSON.
        article.overriddenPublisherId = articleId
        return article
    }

    private suspend fun parseArticle(bytes: ByteArray?): NewsSectionFeedArticle {
        // Missing data throws rather than returning null, so callers see it as a failed download.
        if (bytes == null) {
            throw IllegalArgumentException("No article data downloaded")
        }

        val jsonString = bytes.toString(Charsets.UTF_8)
        // JSON parsing runs on the CPU context, off the caller's dispatcher.
        return withContext(CoroutineContexts.cpu) {
            NewsFeedParser.singleArticleGson().fromJson(
                jsonString,
                NewsSectionFeedArticle::class.java
            )
        }
    }
}

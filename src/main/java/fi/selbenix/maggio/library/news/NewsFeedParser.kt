/*
 * Turns a news feed JSON string into a NewsFeed by parsing it twice: once with plain Gson into
 * generic maps per article, and once with the configured Gson into typed items. Typed section
 * articles then get indexes and publisher ids where the JSON lacks them. Each article, including
 * nested children, is paired with its raw map by position path. Before pairing, the raw maps lose
 * "photos" and "assets", and raw entries whose "layout" is "ad" are dropped.
 */
package fi.selbenix.maggio.library.news

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import fi.selbenix.common.Log
import fi.selbenix.common.RAssert
import fi.selbenix.common.appconfig.ColorGroup
import fi.selbenix.common.appconfig.ColorGroupDeserializer
import fi.selbenix.maggio.library.news.model.NewsAsset
import fi.selbenix.maggio.library.news.model.NewsPhoto
import java.security.MessageDigest
import java.util.Date
import java.util.UUID

internal object NewsFeedParser {
    /**
     * Built once and shared by every feed parse; it holds adapters for item lists, dates, photos,
     * content byte arrays, asset lists and colour groups.
     */
    private val gson = GsonBuilder()
                .registerTypeAdapter(TypeToken.getParameterized(List::class.java, NewsItem::class.java).type, NewsItemTypeArrayDeserializer())
                .registerTypeAdapter(NewsItem::class.java, NewsItemTypeDeserializer())
                .registerTypeAdapter(Date::class.java, DateTypeDeserializer())
                .registerTypeAdapter(NewsPhoto::class.java, NewsPhotoParser())
                .registerTypeAdapter(ByteArray::class.java, NewsArticleContentHtmlDeserializer())
                .registerTypeAdapter(TypeToken.getParameterized(List::class.java, NewsAsset::class.java).type, NewsAssetListDeserializer())
                .registerTypeAdapter(ColorGroup::class.java, ColorGroupDeserializer())
                .create()

    /**
     * Gives each article that has no publisher id a fresh random UUID string.
     */
    fun parseNewsFeed(json: String?) = parseNewsFeed(json) { UUID.randomUUID().toString() }

    fun emptyFeed(codename: String = "") = NewsFeed(codename, items = emptyList())

    /**
     * Returns null for null JSON, for JSON that Gson maps to null, or for a feed with neither
     * items nor asset; otherwise returns a copy of the annotated feed.
     */
    fun parseNewsFeed(json: String?, publisherIdProvider: () -> String): NewsFeed? {
        if (json == null) {
            Log.error { "Null JSON" }
            return null
        }
        // Raw parsing runs first; null entries and ads are removed so the positions match the
        // typed section articles.
        val rawArticles = parseRawArticleList(json)
                .filterNotNull()
                .filter { rawArticle -> rawArticle["layout"] != "ad" }
        val newsFeed = gson.fromJson(json, NewsFeed::class.java) ?: return null
        // Both helpers change the items in place; the index pass does nothing if every article
        // already has a feed index.
        newsFeed.items?.let { items ->
            items.addIndexesToArticles()
            items.addPublisherIdToArticles(publisherIdProvider)
        }
        // Only top-level section articles are taken here; children are reached through recursion
        // in prepareFeedArticle.
        val articles = newsFeed.items?.toList()?.mapNotNull { it as? NewsSectionFeedArticle }
                ?: emptyList()
        // A feed with an asset but no items passes this check, and the article list is then empty.
        if (newsFeed.items == null && newsFeed.asset == null) {
            RAssert.INSTANCE.assert_(false)
            Log.error { "Feed does not have articles or asset" }
            return null
        }
        prepareArticles(articles, rawArticles)
        return newsFeed.copy()
    }

    /**
     * Creates a new Gson on each call, with only the date, photo, content and asset-list adapters;
     * it has no NewsItem or ColorGroup handling.
     */
    fun singleArticleGson(): Gson {
        return GsonBuilder()
                .registerTypeAdapter(Date::class.java, DateTypeDeserializer())
                .registerTypeAdapter(NewsPhoto::class.java, NewsPhotoParser())
                .registerTypeAdapter(ByteArray::class.java, NewsArticleContentHtmlDeserializer())
                .registerTypeAdapter(TypeToken.getParameterized(List::class.java, NewsAsset::class.java).type, NewsAssetListDeserializer())
                .create()
    }

    private fun prepareArticles(
        articles: List<NewsSectionFeedArticle>,
        rawArticles: List<Map<String, *>>
    ) {
        articles.forEachIndexed { index, newsFeedArticle ->
            prepareFeedArticle(newsFeedArticle, listOf(index), rawArticles)
        }
    }

    private fun prepareFeedArticle(
        newsFeedArticle: NewsSectionFeedArticle,
        indexPath: List<Int>,
        rawArticles: List<Map<String, *>>,
    ) {
        // An index path such as [2, 0] means the first child of the third top-level article.
        newsFeedArticle.rawValues = rawArticle(indexPath, rawArticles)
        newsFeedArticle.children?.forEachIndexed { index, childArticle ->
            val nextIndexPath = indexPath.toMutableList().apply { add(index) }
            prepareFeedArticle(childArticle, nextIndexPath, rawArticles)
        }
    }

    /**
     * For [2, 0], this takes rawArticles[2] and then item 0 of its "children" list; a missing or
     * non-list "children" value becomes an empty list.
     */
    private fun rawArticle(indexPath: List<Int>, rawArticles: List<Map<String, *>>): Map<String, *> {
        val rawArticle = rawArticles[indexPath.first()]
        if (indexPath.count() == 1) return rawArticle
        return rawArticle(
            indexPath.drop(1),
            rawArticle?.get("children") as? List<Map<String, *>> ?: emptyList()
        )
    }

    /**
     * Uses plain Gson so that articles stay generic maps; a null document gives an empty list.
     */
    private fun parseRawArticleList(json: String?): List<Map<String, *>?> {
        val mapType = object : TypeToken<ArticlesDocument>() {}.type
        val document = Gson().fromJson<ArticlesDocument>(json, mapType)
        val articles = document?.articles ?: emptyList()
        removeHeavyFieldsFromArticles(articles)
        return articles
    }

    /**
     * Recurses through "children" so the maps later stored as rawValues omit photo and asset data
     * at every depth.
     */
    private fun removeHeavyFieldsFromArticles(articles: List<MutableMap<String, *>?>?) {
        articles?.forEach { article ->
            article ?: return@forEach
            article.remove("photos")
            article.remove("assets")
            removeHeavyFieldsFromArticles(article["children"] as? List<MutableMap<String, *>>)
        }
    }

    @Suppress("MagicNumber")
    private fun md5(input: String): ByteArray {
        // Hashes the UTF-8 bytes of the input.
        return MessageDigest.getInstance("MD5").digest(input.toByteArray())
    }

    private fun ByteArray.toHex(): String {
        // Each byte becomes two lowercase hex digits, so 10 gives "0a" and -1 gives "ff".
        return joinToString("") { "%02x".format(it) }
    }
}

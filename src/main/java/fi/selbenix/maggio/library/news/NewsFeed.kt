/*
 * Models a news feed parsed with Gson, whose mixed item list is split lazily into articles, banner
 * ads and displayable items. The first read of articles or visibleItems also writes the feed url
 * onto those articles and their nested children.
 */
package fi.selbenix.maggio.library.news

import com.google.gson.annotations.SerializedName
import fi.selbenix.maggio.library.news.banner.NewsBannerAd
import fi.selbenix.maggio.library.news.styles.NewsListCellLayoutStyle

data class NewsFeed(val url: String? = null,
                    val contentHash: String? = null,
                    @SerializedName("articles") val items: List<NewsItem>? = null,
                    @SerializedName("section") val section: NewsFeedSection? = null,
                    val contentFilePath: String? = null,
                    @SerializedName("asset") val asset: String? = null
) {
    /**
     * Computed once, on first read. When items is null this is null, not an empty list.
     */
    val articles: List<NewsSectionFeedArticle>? by lazy {
        items?.filterIsInstance<NewsSectionFeedArticle>()?.also { articleList ->
            articleList.forEach { injectUrlInArticle(article = it, sourceFeedUrl = url) }
        }
    }

    val bannerAds: List<NewsBannerAd>? by lazy {
        items?.filterIsInstance<NewsBannerAd>()
    }

    // Banner ads and articles that have a list layout style
    val visibleItems: List<NewsItem>? by lazy {
        // For example, [ad, NONE-style article, list-style article] keeps the ad and the last
        // article. Items of any other type are dropped.
        items?.filter {
            when (it) {
                is NewsBannerAd -> true
                is NewsSectionFeedArticle -> it.listLayoutStyleType != NewsListCellLayoutStyle.NONE
                else -> false
            }
        }?.also { itemList ->
            itemList.forEach {
                when (it) {
                    is NewsSectionFeedArticle -> injectUrlInArticle(article = it, sourceFeedUrl = url)
                    else -> { }
                }
            }
        }
    }

    private fun injectUrlInArticle(
        article: NewsSectionFeedArticle,
        sourceFeedUrl: String?
    ) {
        article.sourceFeedUrl = sourceFeedUrl
        // Recursion gives nested children the same URL, and a null children list ends that branch.
        article.children?.forEach {
            injectUrlInArticle(article = it, sourceFeedUrl = sourceFeedUrl)
        }
    }
}

/*
 * Builds URL strings under a prefix that is read from the provider on every call. Article-specific
 * paths go under "article/<encoded id>/" and shared assets go under "global/". Every builder goes
 * through prefix(), which adds the slash after the prefix.
 */
package fi.selbenix.maggio.library.news

import java.net.URI

class NewsArticleHttpUrlFactory(
    private val urlInterceptionPrefixProvider: () -> String
) {
    private val urlInterceptionPrefix: String
        get() = urlInterceptionPrefixProvider()

    fun articleUrl(article: NewsSectionFeedArticle): String =
        articleBaseUrl(article.publisherId) + "article.html"

    fun articleUrl(articleID: String): String =
        articleBaseUrl(articleID) + "article.html"

    /**
     * subFolder is inserted as given with no separator. For example, "x/" yields
     * ".../article/<id>/x/app-assets/", and null yields ".../article/<id>/app-assets/".
     */
    fun articleAssets(articleID: String, subFolder: String? = null): String =
        articleBaseUrl(articleID) + "${subFolder ?: ""}app-assets/"

    fun articleBaseUrl(articleID: String): String =
        prefix() + "article/" + LocalAssetUrlInterceptor.encode(articleID) + "/"

    fun appAsset(path: String, subFolder: String? = null, anchor: String? = null): String =
        appAssets(subFolder) + path + if (anchor != null) "#$anchor" else ""

    fun appAsset(path: URI, subFolder: String? = null): String =
        appAssets(subFolder) + path

    fun appAssets(subFolder: String? = null): String =
        prefix() + "global/" + subFolder.orEmpty() + "app-assets/"

    private fun prefix(): String =
        urlInterceptionPrefix + "/"
}

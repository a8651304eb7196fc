/*
 * Wraps a sized article, title or banner ad. Its accessors give uniform access to the display
 * item, the article, and the carousel and grouping flags.
 */
package fi.selbenix.maggio.library.n3k

sealed class SizedItem {
    data class Article(val item: ArticleItem): SizedItem()
    data class Title(val item: TitleItem): SizedItem()
    data class BannerAd(val item: BannerAdItem): SizedItem()

    val article: ArticleItem? get() = (this as? Article)?.item
    val displayItem: DisplayItem? get() {
        return when (this) {
            is Article -> item.displayItem
            is Title -> item.displayItem
            is BannerAd -> item.displayItem
        }
    }

    /**
     * Only articles can be non-first in their group; titles and banner ads always start one.
     */
    val isFirstInGroup: Boolean get() = when (this)
    {
        is Article ->
        {
            item.articleInfo.isFirstInGroup
        }
        is Title -> true
        is BannerAd -> true
    }

    val isInsideCarousel: Boolean
        get() = (this as? Article)?.item?.articleInfo?.isInsideCarousel ?: false
}

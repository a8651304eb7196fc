package fi.selbenix.maggio.library.n3k

/** An article placed in the list. */
data class PositionedArticle(val articleItem: ArticleItem, val item: PositionedItem) {
    val positionedItem: PositionedItem
        get() = item

    val isInsideCarousel: Boolean
        get() = articleItem.articleInfo.isInsideCarousel
}

/** A section title placed in the list. */
data class PositionedTitle(val titleItem: TitleItem, val item: PositionedItem) {
    val positionedItem: PositionedItem
        get() = item
}

/** A banner ad slot placed in the list. */
data class PositionedBannerAd(val bannerAdItem: BannerAdItem, val item: PositionedItem) {
    val positionedItem: PositionedItem
        get() = item
}

/**
 * One entry of a laid-out row.
 */
sealed class ListPositionedItem {
    abstract val positionedItem: PositionedItem

    /** The article, when this entry is one. */
    val article: PositionedArticle?
        get() = (this as? Article)?.positionedArticle

    data class Article(val positionedArticle: PositionedArticle) : ListPositionedItem() {
        override val positionedItem: PositionedItem
            get() = positionedArticle.positionedItem
    }

    data class SectionTitle(val title: PositionedTitle) : ListPositionedItem() {
        override val positionedItem: PositionedItem
            get() = title.positionedItem
    }

    data class BannerAd(val bannerAd: PositionedBannerAd) : ListPositionedItem() {
        override val positionedItem: PositionedItem
            get() = bannerAd.positionedItem
    }

    data class EmptyVerticalSpace(val emptyVerticalSpace: PositionedEmptyVerticalSpace) : ListPositionedItem() {
        override val positionedItem: PositionedItem
            get() = emptyVerticalSpace.positionedItem
    }
}

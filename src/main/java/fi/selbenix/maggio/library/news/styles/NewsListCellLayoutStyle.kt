package fi.selbenix.maggio.library.news.styles

/**
 * An article's list layout ("list_layout_style" or "layout"). NONE hides it from the list and
 * UNRECOGNIZED stands for a style this version does not know.
 */
enum class NewsListCellLayoutStyle {
    NONE,
    FEATURED,
    SMALL_GROUP_ITEM,
    CAROUSEL_CARD,
    UNRECOGNIZED,
}

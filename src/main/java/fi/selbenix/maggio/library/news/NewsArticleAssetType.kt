package fi.selbenix.maggio.library.news

/**
 * Which of an article's files a download or lookup is about: the assets its HTML loads, the
 * photos the HTML shows inline, or the photos of its galleries.
 */
enum class NewsArticleAssetType {
    ASSETS,
    PHOTOS_REQUIRED_BY_HTML,
    GALLERY_PHOTOS,
}

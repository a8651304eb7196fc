package fi.selbenix.maggio.library.news

/**
 * One article as the article service sent it: the fields read from it and its JSON bytes, which
 * the offline cache keeps as they are.
 */
class NewsNetworkingArticleData(
    val article: NewsArticleFeedArticle,
    val data: ByteArray,
)

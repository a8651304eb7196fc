package fi.selbenix.maggio.library.news.model

/** When articles and their assets are downloaded for offline reading. */
enum class NewsOfflineDownloadMode {
    ALWAYS,
    WIFI,
    NEVER,
}

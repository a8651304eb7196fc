/*
 * SQL for the news cache's tables and indexes. Every statement uses IF NOT EXISTS, so running it
 * on an existing database leaves it unchanged. The link tables name their article and asset, and
 * their rows cascade away with them.
 */
package fi.selbenix.maggio.library.news.cache

/**
 * The news cache's schema: articles kept for offline reading (their JSON, by publisher id, with
 * the feeds that keep them) and the assets they use (by URL).
 */
internal object SqlStatements {
    const val enableForeignKeys = "PRAGMA foreign_keys = ON"

    const val articleTableDefinition =
        "CREATE TABLE IF NOT EXISTS article (id TEXT PRIMARY KEY NOT NULL, data BLOB NOT NULL)"

    /**
     * One row for each feed that keeps an article. The composite key makes keeping the same pair
     * again add no row.
     */
    const val articleOfflineTableDefinition =
        "CREATE TABLE IF NOT EXISTS article_offline (" +
            "article_id TEXT NOT NULL REFERENCES article(id) ON DELETE CASCADE, " +
            "feed_url TEXT NOT NULL, " +
            "PRIMARY KEY (article_id, feed_url))"

    const val articleOfflineArticleIdIndexDefinition =
        "CREATE INDEX IF NOT EXISTS article_offline_article_id ON article_offline (article_id)"

    /**
     * url_without_query holds the URL cut at its first '?', so the scaled copies of one image
     * share it.
     */
    const val assetTableDefinition =
        "CREATE TABLE IF NOT EXISTS asset (" +
            "url TEXT PRIMARY KEY NOT NULL, " +
            "url_without_query TEXT NOT NULL, " +
            "data BLOB NOT NULL)"

    const val articleToAssetTableDefinition =
        "CREATE TABLE IF NOT EXISTS article_to_asset (" +
            "article_id TEXT NOT NULL REFERENCES article(id) ON DELETE CASCADE, " +
            "url TEXT NOT NULL REFERENCES asset(url) ON DELETE CASCADE, " +
            "PRIMARY KEY (article_id, url))"

    /**
     * Indexes the url column that the unused-asset cleanup and the cascades from asset look up.
     */
    const val articleToAssetUrlIndexDefinition =
        "CREATE INDEX IF NOT EXISTS article_to_asset_url ON article_to_asset (url)"

    const val articleToAssetArticleIdIndexDefinition =
        "CREATE INDEX IF NOT EXISTS article_to_asset_article_id ON article_to_asset (article_id)"
}

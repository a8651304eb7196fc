package fi.selbenix.maggio.library.news.cache

import android.content.Context
import fi.selbenix.common.IntSize
import fi.selbenix.maggio.library.news.NewsArticleIdentification
import java.net.URL

/**
 * Articles kept for offline reading, with the feeds that keep them, and the assets they use. An
 * article stays while one feed keeps it; an asset while one kept article uses it.
 */
class NewsCache(private val database: NewsCacheDatabase) {

  class CachedAsset(val url: URL, val data: ByteArray?)

  @Synchronized
  fun create() {
    database.create()
  }

  @Synchronized
  fun containsArticle(identification: NewsArticleIdentification): Boolean =
    database.cursor("SELECT 1 FROM article WHERE id = ?", arrayOf(identification.publisherId)) { !it.isAfterLast }

  /**
   * The article's JSON as it was kept, or null.
   */
  @Synchronized
  fun articleData(identification: NewsArticleIdentification): ByteArray? =
    database.cursor("SELECT data FROM article WHERE id = ?", arrayOf(identification.publisherId)) {
      listOfNotNull(if (it.isAfterLast) null else it.getBlob(0))
    }.firstOrNull()

  /**
   * Keeps the article's JSON for the feed at feedUrl; a newer copy replaces the one kept before.
   */
  @Synchronized
  fun keepArticleForOffline(identification: NewsArticleIdentification, feedUrl: URL, data: ByteArray) {
    database.transaction {
      database.statement("INSERT OR IGNORE INTO article (id, data) VALUES (?, ?)").apply {
        bindString(1, identification.publisherId)
        bindBlob(2, data)
      }.execute()
      database.statement("UPDATE article SET data = ? WHERE id = ?").apply {
        bindBlob(1, data)
        bindString(2, identification.publisherId)
      }.execute()
      database.statement("INSERT OR IGNORE INTO article_offline (article_id, feed_url) VALUES (?, ?)").apply {
        bindString(1, identification.publisherId)
        bindString(2, feedUrl.toString())
      }.execute()
    }
  }

  /**
   * Keeps an asset that the kept article uses, under its URL; a newer copy replaces the one kept
   * before.
   */
  @Synchronized
  fun keepAsset(identification: NewsArticleIdentification, url: URL, data: ByteArray) {
    database.transaction {
      database.statement("INSERT OR IGNORE INTO asset (url, url_without_query, data) VALUES (?, ?, ?)").apply {
        bindString(1, url.toString())
        bindString(2, urlWithoutQuery(url))
        bindBlob(3, data)
      }.execute()
      database.statement("UPDATE asset SET data = ? WHERE url = ?").apply {
        bindBlob(1, data)
        bindString(2, url.toString())
      }.execute()
      database.statement("INSERT OR IGNORE INTO article_to_asset (article_id, url) VALUES (?, ?)").apply {
        bindString(1, identification.publisherId)
        bindString(2, url.toString())
      }.execute()
    }
  }

  /**
   * The feed at feedUrl keeps only the given articles; articles and assets that nothing keeps
   * any more are removed.
   */
  @Synchronized
  fun expireSection(feedUrl: URL, keptArticles: Collection<NewsArticleIdentification>) {
    val kept = keptArticles.map { it.publisherId }.toSet()
    val section = database.cursor("SELECT article_id FROM article_offline WHERE feed_url = ?", arrayOf(feedUrl.toString())) {
      buildList { while (!it.isAfterLast) { add(it.getString(0)); it.moveToNext() } }
    }
    database.transaction {
      section.filterNot { it in kept }.forEach { articleId ->
        database.statement("DELETE FROM article_offline WHERE article_id = ? AND feed_url = ?").apply {
          bindString(1, articleId)
          bindString(2, feedUrl.toString())
        }.execute()
      }
      database.statement("DELETE FROM article WHERE id NOT IN (SELECT article_id FROM article_offline)").execute()
      database.statement("DELETE FROM asset WHERE url NOT IN (SELECT url FROM article_to_asset)").execute()
    }
  }

  @Synchronized
  fun asset(url: URL): CachedAsset? =
    database.cursor("SELECT data FROM asset WHERE url = ?", arrayOf(url.toString())) {
      listOfNotNull(if (it.isAfterLast) null else CachedAsset(url, it.getBlob(0)))
    }.firstOrNull()

  /**
   * The largest kept asset whose URL is url's without its query, e.g. the biggest of one image's
   * scaled copies.
   */
  @Synchronized
  fun largestAssetIgnoringQueryParameters(url: URL): CachedAsset? =
    database.cursor(
      "SELECT url, data FROM asset WHERE url_without_query = ? ORDER BY length(data) DESC LIMIT 1",
      arrayOf(urlWithoutQuery(url)),
    ) {
      listOfNotNull(if (it.isAfterLast) null else CachedAsset(URL(it.getString(0)), it.getBlob(1)))
    }.firstOrNull()

  fun getFileSize(): Long? = database.getFileSize()

  @Synchronized
  fun deleteAll() {
    database.transaction {
      database.statement("DELETE FROM article_to_asset").execute()
      database.statement("DELETE FROM asset").execute()
      database.statement("DELETE FROM article_offline").execute()
      database.statement("DELETE FROM article").execute()
    }
  }

  @Synchronized
  fun vacuum() {
    database.vacuum()
  }

  private fun urlWithoutQuery(url: URL): String = url.toString().substringBefore('?')
}

/**
 * Expires the articles of the feed at url that are no longer among its articleIds.
 */
fun expireSectionCached(articleIds: Collection<NewsArticleIdentification>, newsCache: NewsCache, url: URL) {
  newsCache.expireSection(url, articleIds)
}

/**
 * The size that news images are cached at: the screen's longer side both ways, so that a cached
 * image fills the screen in either orientation.
 */
fun maxScreenSizeForNewsCache(context: Context): IntSize {
  val metrics = context.resources.displayMetrics
  val side = maxOf(metrics.widthPixels, metrics.heightPixels)
  return IntSize(side, side)
}

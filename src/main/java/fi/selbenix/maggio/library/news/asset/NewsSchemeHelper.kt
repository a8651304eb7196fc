package fi.selbenix.maggio.library.news.asset

import java.util.regex.Pattern

/**
 * Scheme to use for all news related assets
 */
const val RICHIE_NEWS_SCHEME = "richienews://"

/**
 *  Creates a relative path based on provided absolute article file path, a
 *  file with this relative path is used as to match manifest.files
 */
fun relativePathFromArticleLocalFileUrl(url: String): String = Pattern.compile(Pattern.quote(RICHIE_NEWS_SCHEME) + "[^\\/]+\\/")
  .matcher(url)
  .replaceAll("")

/**
 * Strips the scheme and everything up to and including "/app-assets/" from the url
 */
fun relativePathFromArticleAppAssetFileUrl(url: String): String = Pattern.compile(Pattern.quote(RICHIE_NEWS_SCHEME) + "(.+)\\/app-assets\\/")
  .matcher(url)
  .replaceAll("")

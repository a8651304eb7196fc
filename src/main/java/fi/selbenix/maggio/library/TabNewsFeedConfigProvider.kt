/*
 * Finds a tab's news feed client configuration by its feed URL rather than by tab identifier.
 */
package fi.selbenix.maggio.library

import fi.selbenix.maggio.library.model.TabConfiguration
import fi.selbenix.maggio.library.news.configuration.NewsFeedClientConfiguration

internal class TabNewsFeedConfigProvider(
  val tabConfigs: Array<TabConfiguration>?,
) : Function1<String, NewsFeedClientConfiguration?> {
  override operator fun invoke(url: String): NewsFeedClientConfiguration? {
    // Matching is exact string equality on the URL; the first match wins, and null returns when
    // nothing matches.
    val targetTab: TabConfiguration? = tabConfigs?.firstOrNull { it?.newsFeedConfig?.url == url }
    return targetTab?.newsFeedConfig
  }
}

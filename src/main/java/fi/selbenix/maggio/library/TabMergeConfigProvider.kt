/*
 * Returns the merge configuration from the news feed config of the first tab whose identifier
 * equals the given id.
 */
package fi.selbenix.maggio.library

import fi.selbenix.maggio.library.model.TabConfiguration
import fi.selbenix.maggio.library.news.configuration.NewsFeedMergeConfiguration

internal class TabMergeConfigProvider(
  val tabConfigs: Array<TabConfiguration>?,
) : Function1<String, NewsFeedMergeConfiguration?> {
  override operator fun invoke(id: String): NewsFeedMergeConfiguration? {
    val targetTab: TabConfiguration? = tabConfigs?.firstOrNull { it.identifier == id }
    // The result is null when tabConfigs is null, no tab matches, or the tab has no feed config.
    return targetTab?.newsFeedConfig?.mergeConfig
  }
}

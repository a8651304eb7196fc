/*
 * Looks up the news feed URL of the tab whose identifier equals the given id.
 */
package fi.selbenix.maggio.library

import fi.selbenix.maggio.library.model.TabConfiguration

internal class TabFeedUrlProvider(
  val tabConfigs: Array<TabConfiguration>?,
) : Function1<String, String?> {
  override operator fun invoke(id: String): String? {
    // The first matching tab wins, and a null array or no match yields null.
    val targetTab: TabConfiguration? = tabConfigs?.firstOrNull { it.identifier == id }
    return targetTab?.newsFeedConfig?.url
  }
}

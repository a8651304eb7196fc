/*
 * Opens a link tapped in an article. It first shows a loading indicator, then asks the universal
 * link opener to handle the URL, and falls back to opening it with the platform URL launcher.
 */
package fi.selbenix.maggio.library.news

import android.view.View

import fi.selbenix.common.CommonIntentLauncher
import fi.selbenix.maggio.library.ui.NavigationSource

internal suspend fun NewsArticleFragmentController.openClickedLink(url: String, publisherId: String) {
    binding.loadContentFromLinkIndicator.visibility = View.VISIBLE
    val handlingResult =
        universalLinkOpener.tryToOpenUniversalLink(
            url,
            NavigationSource.Article(articleTitle = currentArticle()?.title),
            NewsArticleIdentification(
                publisherId = publisherId
            )
        ) { hasLoadedSuccessfully ->
            if (!hasLoadedSuccessfully) {
                // A failed load in the opener sends the URL to the external launcher instead. The
                // indicator is hidden after either outcome of the callback.
                CommonIntentLauncher.openUrl(url, activity)
            }
            binding.loadContentFromLinkIndicator.visibility = View.GONE
        }
    // When the opener reports the URL as not handled, it is opened externally here as well.
    if (handlingResult == SelectionItemAction.NOT_HANDLED) {
        CommonIntentLauncher.openUrl(url, activity)
    }
}

/*
 * Routes an incoming Activity intent to a single handler based on the keys its extras bundle
 * carries. checkIntent reads the intent source and notification description, then tries the
 * handlers in a fixed order: universal link, article, bookmark, tab, external browser URL, and
 * finally NotificationsManager.processMessage. Each handler returns a Result when it takes the
 * bundle or null to pass it on, so the first matching key wins. For notification-sourced intents,
 * push-tap analytics are sent either from the article opener's callback or at the end of
 * checkIntent.
 */
package fi.selbenix.maggio.library.notifications

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import fi.selbenix.common.CommonIntentLauncher
import fi.selbenix.common.Log
import fi.selbenix.common.notifications.NotificationAlertDescription
import fi.selbenix.common.utils.TemporaryObjectHolder
import fi.selbenix.maggio.library.analytics.PushArticleTapInfo
import fi.selbenix.maggio.library.analytics.userDidTapAPushNotification
import fi.selbenix.maggio.library.news.ArticleContext
import fi.selbenix.maggio.library.news.NewsArticleOpenerFactory
import fi.selbenix.maggio.library.news.SelectionItemAction
import fi.selbenix.maggio.library.standalone.R
import fi.selbenix.maggio.library.ui.IntentSource
import fi.selbenix.maggio.library.ui.LibraryViewController
import fi.selbenix.maggio.library.ui.NavigationSource
import fi.selbenix.maggio.library.ui.bundleFromIntent
import fi.selbenix.maggio.library.ui.editions.EditionOpeningInfo
import fi.selbenix.maggio.library.util.UniversalLinkOpener

class IntentChecker(
    private val activity: Activity,
    private val newsArticleOpenerFactory: NewsArticleOpenerFactory?,
    private val universalLinkOpener: UniversalLinkOpener?,
    private val notificationsManager: NotificationsManager,
    private val libraryViewController: LibraryViewController?
) {
    /**
     * Names the handler that took the intent. checkIntent only tests for DidOpenArticle.
     */
    sealed interface Result {
        data object ShowTab : Result
        data object OpenExternalUrl : Result
        data object UniversalLink : Result
        data object DidOpenArticle : Result
        data object Bookmark : Result
    }

    /**
     * Returns null, so the next handler is tried, when there is no factory or opener or when
     * BundleArticleOpener does not open the bundle. For notification taps the callback reports the
     * item id (unknownId if missing), whether the article opened, and the notification data.
     */
    private fun openArticle(
        bundle: Bundle,
        source: IntentSource?,
        description: NotificationAlertDescription?
    ): Result.DidOpenArticle? {
        val factory = newsArticleOpenerFactory ?: return null
        val opener = factory.newArticleOpener() ?: return null
        val bundleOpener = BundleArticleOpener(activity, opener)

        val didOpenArticle = bundleOpener.openArticle(bundle) { didOpen ->
            if (source == IntentSource.NOTIFICATION) {
                val itemId = bundleOpener.getPublisherItemId(bundle) ?: "unknownId"
                val notificationData = description?.data ?: mapOf()
                userDidTapAPushNotification(PushArticleTapInfo(
                    itemId,
                    didOpen,
                    notificationData
                ))
            }
        }
        return if (didOpenArticle) Result.DidOpenArticle else null
    }

    /**
     * The return value says whether the link was taken here. Only links whose scheme equals the
     * app's login URL scheme qualify, and when no ArticleContext is held it returns true without
     * opening anything or calling completion.
     */
    private fun openArticleFromUnhandledUniversalLink(
        url: String,
        source: NavigationSource,
        completion: (success: Boolean) -> Unit
    ): Boolean {
        val monkotoScheme = activity.getString(R.string.m_login_url_scheme)
        if (Uri.parse(url).scheme != monkotoScheme) {
            return false
        }

        // consume takes the held context, so a later link cannot reuse it. Without one (as on the
        // sign-in return) there is nothing to open, and a browser would only hand the app's own
        // link back: it counts as handled.
        val articleContext =
            TemporaryObjectHolder.consume("ArticleContext") as ArticleContext? ?: return true

        // The ArticleContext is already consumed at this point, so returning false here leaves the
        // link for the caller to send to the browser.
        val factory = newsArticleOpenerFactory ?: return false
        val articleOpener = factory.newArticleOpener() ?: return false
        articleOpener.openArticleId(
            articleContext.publisherId,
            source,
            true,
            completion
        )
        return true
    }

    private fun openBookmark(bundle: Bundle): Result.Bookmark? {
        val openingInfo = EditionOpeningInfo.fromBundle(bundle)
        val opener = EditionBookmarkOpener()

        // The opener is created before this check but is only used when the bundle yields opening
        // info.
        openingInfo ?: return null
        opener.openIssue(openingInfo)
        return Result.Bookmark
    }

    private fun openExternalUrl(bundle: Bundle): Result.OpenExternalUrl? {
        val externalUrl = bundle.getString("external-browser-url") ?: return null
        CommonIntentLauncher.openUrlInExternalBrowser(externalUrl, activity)
        return Result.OpenExternalUrl
    }

    private fun openUniversalLink(
        bundle: Bundle,
        source: IntentSource?,
        description: NotificationAlertDescription?
    ): Result.UniversalLink? {
        val universalLinkUrl = bundle.getString("universal-link") ?: return null
        // A missing source is treated like a notification tap and carries the notification data,
        // or an empty map.
        val navigationSource: NavigationSource = when (source) {
            null, IntentSource.NOTIFICATION ->
                NavigationSource.PushNotification(description?.data ?: mapOf())
            IntentSource.UNIVERSAL_LINK -> NavigationSource.UniversalLink(universalLinkUrl)
        }

        // The fallback runs only when an opener exists and answers NOT_HANDLED. With a null
        // universalLinkOpener the comparison is false and the method still returns UniversalLink.
        if (universalLinkOpener?.tryToOpenUniversalLink(
                universalLinkUrl,
                navigationSource,
                articleIdentification = null
            ) {} == SelectionItemAction.NOT_HANDLED) {
            // The link can reach the external browser from two places: right away when this
            // returns false, or later from the completion when the article opener reports failure.
            val didOpen = openArticleFromUnhandledUniversalLink(
                universalLinkUrl,
                navigationSource
            ) { didOpen ->
                if (!didOpen) {
                    Log.warn { unopenedArticleMessage(universalLinkUrl) }
                    openAsExternalLink(universalLinkUrl)
                }
            }
            if (!didOpen) {
                openAsExternalLink(universalLinkUrl)
            }
        }
        // Any bundle that has a universal-link string stops the chain here, whatever became of the
        // link.
        return Result.UniversalLink
    }

    private fun unopenedArticleMessage(url: String) = "Could not open article, opening as external URL: $url"

    private fun openAsExternalLink(url: String) {
        CommonIntentLauncher.openUrlInExternalBrowser(url, activity)
    }

    private fun showTab(bundle: Bundle): Result.ShowTab? {
        val tabId = bundle.getString("tab-id") ?: return null
        libraryViewController?.showTab(tabId)
        return Result.ShowTab
    }

    fun checkIntent(intent: Intent) {
        val bundle = bundleFromIntent(intent)

        // The typed getSerializable and getParcelable overloads are used from API 33 (TIRAMISU).
        // Older versions use the deprecated calls with a safe cast, which gives null for a value
        // of another type.
        val source: IntentSource? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            bundle.getSerializable("intent-source", IntentSource::class.java)
        } else {
            @Suppress("DEPRECATION")
            bundle.getSerializable("intent-source") as? IntentSource
        }

        val description: NotificationAlertDescription? =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                bundle.getParcelable(
                    "notification_description",
                    NotificationAlertDescription::class.java
                )
            } else {
                @Suppress("DEPRECATION")
                bundle.getParcelable<Parcelable>("notification_description") as? NotificationAlertDescription
            }

        // Each handler runs only if every handler before it returned null. For example, a bundle
        // holding both tab-id and external-browser-url only shows the tab.
        val result: Any = openUniversalLink(bundle, source, description)
            ?: openArticle(bundle, source, description)
            ?: openBookmark(bundle)
            ?: showTab(bundle)
            ?: openExternalUrl(bundle)
            ?: notificationsManager.processMessage(bundle)

        // Taps that open an article are reported from the article opening callback
        if (result !is Result.DidOpenArticle && source == IntentSource.NOTIFICATION) {
            // A notification tap handled by anything other than an opened article is reported
            // without article details.
            userDidTapAPushNotification(null)
        }
    }
}

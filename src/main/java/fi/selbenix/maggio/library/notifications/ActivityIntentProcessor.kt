/*
 * Routes an incoming Activity Intent to the first opener that recognises it, in a fixed order:
 * article, issue bookmark, tab, section URL, external URL, and finally the notifications manager
 * for plain extras. Any opener may be null, which simply skips its branch. After opening, it
 * reports a push-notification tap to analytics when the intent was marked as coming from a
 * notification.
 */
package fi.selbenix.maggio.library.notifications

import android.content.Intent
import android.os.Build
import fi.selbenix.maggio.library.analytics.PushArticleTapInfo
import fi.selbenix.maggio.library.analytics.userDidTapAPushNotification
import fi.selbenix.maggio.library.ui.IntentSource

/**
 * Opens or processes Intents given to Activitys
 */
class ActivityIntentProcessor(
    private val notificationsManager: NotificationsManager?,
    private val intentArticleOpener: IntentArticleOpener?,
    private val intentIssueBookmarkOpener: IntentIssueBookmarkOpener?,
    private val intentUrlOpener: IntentUrlOpener?,
    private val intentTabOpener: IntentTabOpener?,
    private val sectionFrontUrlOpener: IntentSectionUrlOpener?
) {

    fun checkForOpenData(intent: Intent) {
        // API 33 adds the typed lookup. Older versions fall back to a cast, which yields null for
        // a missing or foreign value.
        val intentSource = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            intent.getSerializableExtra("intent-source", IntentSource::class.java)
        } else {
            intent.getSerializableExtra("intent-source") as? IntentSource
        }
        if (intentArticleOpener?.checkArticleFromIntent(intent) == true) {
            intentArticleOpener?.openArticleFromIntent(intent) { success ->
                val articleId = (intentArticleOpener.getPublisherItemIdFromIntent(intent) ?: "unknownId")
                if (intentSource == IntentSource.NOTIFICATION) {
                    userDidTapAPushNotification(PushArticleTapInfo(articleId, success))
                }
            }
        } else if (intentIssueBookmarkOpener?.checkIssueBookmarkFromIntent(intent) == true) {
            intentIssueBookmarkOpener.openIssueFromIntent(intent)
            if (intentSource == IntentSource.NOTIFICATION) {
                userDidTapAPushNotification(null)
            }
        } else if (intentTabOpener?.checkTabIdFromIntent(intent) == true) {
            intentTabOpener.openTabFromIntent(intent)
            if (intentSource == IntentSource.NOTIFICATION) {
                userDidTapAPushNotification(null)
            }
        } else if (sectionFrontUrlOpener?.checkSectionUrlFromIntent(intent) == true) {
            sectionFrontUrlOpener.openSectionUrlFromIntent(intent)
            if (intentSource == IntentSource.NOTIFICATION) {
                userDidTapAPushNotification(null)
            }
        } else if (intentUrlOpener?.intentContainsExternalUrl(intent) == true) {
            intentUrlOpener.openExternalUrlFromIntent(intent)
            if (intentSource == IntentSource.NOTIFICATION) {
                userDidTapAPushNotification(null)
            }
        } else {
            // With no extras there is nothing to process, so the method returns without reporting
            // anything.
            val bundle = intent.extras ?: return
            notificationsManager?.processMessage(bundle)
            // In this branch the tap is reported when the manager recognises the bundle as a
            // notification, not from intent-source.
            notificationsManager?.checkNotificationFromBundle(bundle)?.let {
                if (it) userDidTapAPushNotification(null)
            }
        }
    }
}

/*
 * Detects and opens articles named by an Intent's publisher_item_id extra, converting the intent's
 * origin into a navigation source for NewsArticleOpener.
 */
package fi.selbenix.maggio.library.notifications

import android.content.Context
import android.content.Intent
import android.widget.Toast
import fi.selbenix.maggio.library.news.NewsArticleOpener
import fi.selbenix.maggio.library.ui.IntentSource
import fi.selbenix.maggio.library.ui.NavigationSource

/**
 * Opens article from intent, checks for article intent
 */
class IntentArticleOpener(private val context: Context, private val newsArticleOpener: NewsArticleOpener) {
    fun checkArticleFromIntent(intent: Intent): Boolean {
        val bundle = intent.extras ?: return false
        return bundle.getString("publisher_item_id") != null
    }

    fun getPublisherItemIdFromIntent(intent: Intent): String? {
        val bundle = intent.extras ?: return null
        return bundle.getString("publisher_item_id")
    }

    fun openArticleFromIntent(intent: Intent, completion: (Boolean) -> Unit) {
        // Each early exit still calls completion with false, so callers get a result even when
        // nothing is opened.
        val bundle = intent.extras ?: run {
            completion(false)
            return
        }
        val publisherItemId = bundle.getString("publisher_item_id") ?: run {
            completion(false)
            return
        }

        val intentSource = bundle.get("intent-source") as? IntentSource
        // Without an intent-source, a saved-article-source extra is used if present, and
        // PushNotification otherwise. For example, an intent carrying only publisher_item_id opens
        // as PushNotification.
        val navigationSource = when (intentSource) {
            null -> (bundle.get("saved-article-source") as? NavigationSource)
                ?: NavigationSource.PushNotification
            IntentSource.NOTIFICATION -> NavigationSource.PushNotification
            IntentSource.UNIVERSAL_LINK -> NavigationSource.UniversalLink
        }
        newsArticleOpener.openArticleId(publisherItemId,
                null,
                navigationSource,
                false,
                true) { success ->
            if (!success) Toast.makeText(context, "Unable to download article", Toast.LENGTH_SHORT).show()
            completion(success)
        }
    }

}

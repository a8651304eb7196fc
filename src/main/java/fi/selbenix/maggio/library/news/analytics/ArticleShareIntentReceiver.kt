package fi.selbenix.maggio.library.news.analytics

import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import androidx.core.content.IntentCompat
import fi.selbenix.common.analytics.Event
import fi.selbenix.maggio.library.event.LibraryAnalytics
import fi.selbenix.maggio.library.news.NewsArticleFeedArticle

/**
 * Told by the share sheet which app the reader picked for the article being shared, and logs that
 * share with the article's analytics data. The article is the one set last before the sheet opened.
 */
class ArticleShareIntentReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val article = currentArticle ?: return
        currentArticle = null
        val target = IntentCompat.getParcelableExtra(intent, Intent.EXTRA_CHOSEN_COMPONENT, ComponentName::class.java)
        val event = Event.create("Article: shared").withAttribute("Target", target?.packageName ?: "unknown")
        LibraryAnalytics.write(singleEvent = libraryEventWithArticleParameters(event, article))
    }

    companion object {
        @Volatile
        private var currentArticle: NewsArticleFeedArticle? = null

        fun setCurrentArticle(article: NewsArticleFeedArticle) {
            currentArticle = article
        }
    }
}

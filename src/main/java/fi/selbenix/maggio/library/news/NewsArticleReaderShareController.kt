/*
 * Opens the Android share chooser for articles and for ad-driven shares. Article shares fetch the
 * article asynchronously by publisher id, fire the share-sheet event and store the article on
 * ArticleShareIntentReceiver. They also ask for a broadcast to that receiver when a target is
 * chosen. MRAID shares skip all of that.
 */
package fi.selbenix.maggio.library.news

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import fi.selbenix.ads.interfaces.MraidAppEvent
import fi.selbenix.common.Log
import fi.selbenix.common.rx.subscribeBy
import fi.selbenix.maggio.library.Provider
import fi.selbenix.maggio.library.event.onShareSheetOpen
import fi.selbenix.maggio.library.news.analytics.ArticleShareIntentReceiver

fun share(identification: NewsArticleIdentification, context: Context) {
    // A missing networking object, article lookup or mapped single ends the share silently; only a
    // failed fetch logs a warning.
    Provider.asyncOptionalSingle { it.newsNetworking }.subscribeBy { (networking) ->
        if (networking == null) return@subscribeBy
        val optional = networking.articleFeedArticle(identification.publisherId) ?: return@subscribeBy
        val single = optional.map { it.article } ?: return@subscribeBy
        single.subscribeBy(
            onError = {
                Log.warn("Failed to fetch article for $identification: $it")
            },
            onSuccess = { article ->
                shareWithArticleFeedArticle(article, article.shareLinkUrl, context)
            }
        )
    }
}

fun shareWithArticleFeedArticle(article: NewsArticleFeedArticle, mainText: String?, context: Context) {
    // A null or empty share link cancels the share before any event fires or state is stored.
    if (mainText.isNullOrEmpty()) return
    
    onShareSheetOpen(article)
    
    ArticleShareIntentReceiver.currentArticle = article
    share(mainText, article.title, context, true)
    }

fun shareWithMraidShare(data: MraidAppEvent.Share.Data, context: Context) {
    share(data.url, data.title, context, false)
}

fun share(mainText: String, title: String?, context: Context, sendAnalytics: Boolean) {
    val intent = Intent(Intent.ACTION_SEND)
    intent.type = "text/plain"

    // With title "T" and mainText "L", the text is "T", a blank line, then "L"; the title also
    // becomes the subject.
    val shareText = if (title != null) {
        "$title\n\n$mainText"
    } else {
        mainText
    }

    if (title != null) {
        intent.putExtra(Intent.EXTRA_SUBJECT, title)
    }
    intent.putExtra(Intent.EXTRA_TEXT, shareText)

    val pendingIntent = if (sendAnalytics) {
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent across shares, and
        // FLAG_MUTABLE lets the system fill in the chosen target.
        PendingIntent.getBroadcast(
            context, 0,
            Intent(context, ArticleShareIntentReceiver::class.java),
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE
        )
    } else {
        null
    }
    context.startActivity(Intent.createChooser(intent, null, if (sendAnalytics) pendingIntent?.intentSender else null))
}

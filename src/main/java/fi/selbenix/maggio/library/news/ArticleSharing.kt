package fi.selbenix.maggio.library.news

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import fi.selbenix.ads.interfaces.MraidAppEvent
import fi.selbenix.common.Log
import fi.selbenix.common.rx.UiScheduler
import fi.selbenix.common.rx.subscribeBy
import fi.selbenix.maggio.library.Provider
import fi.selbenix.maggio.library.event.onShareSheetOpen
import fi.selbenix.maggio.library.news.analytics.ArticleShareIntentReceiver

/**
 * Creates a new article intent for sharing the given [NewsArticleIdentification].
 * Also makes a request to the server for fetching the article's
 * [NewsArticleFeedArticle] object. If the API responds with a valid article,
 * the share intent will provide analytics to Maggio.
 */
fun share(
    articleIdentification: NewsArticleIdentification,
    url: String,
    title: String,
    context: Context
) {
    // The busy indicator covers the article fetch, and every path below hides it before the share
    // sheet opens.
    val setBusyVisible: ((Boolean) -> Unit)? = Provider.setBusyVisible.value
    setBusyVisible?.invoke(true)

    // Without networking, the article cannot be fetched, so the plain share runs at once without
    // analytics.
    Provider.asyncOptionalSingle { it.newsNetworking }.subscribeBy { (networking) ->
        if (networking == null) {
            setBusyVisible?.invoke(false)

            share(
                url = url,
                title = title,
                context = context,
                withAnalytics = false,
            )
            return@subscribeBy
        }

        val request =
            networking.articleFeedArticle(articleIdentification.publisherId)

        request
            .map { it.article }
            // The article is fetched on an IO thread; the busy indicator and the share sheet are UI.
            .observeOn(UiScheduler.scheduler)
            .subscribeBy(
                onError = { error ->
                    setBusyVisible?.invoke(false)

                    Log.warn("Failed to fetch article for $articleIdentification, sharing it without analytics: $error")
                    share(
                        url = url,
                        title = title,
                        context = context,
                        withAnalytics = false
                    )
                },
                onSuccess = { article: NewsArticleFeedArticle ->
                    setBusyVisible?.invoke(false)

                    shareWithArticleFeedArticle(
                        article = article,
                        url = url,
                        context = context,
                        title = title
                    )
                }
            )
    }
}

/**
 * Shares the article's own share link, fetched by its identification. Shares nothing when
 * networking or the article is unavailable.
 */
fun share(identification: NewsArticleIdentification, context: Context) {
    Provider.asyncOptionalSingle { it.newsNetworking }.subscribeBy { (networking) ->
        if (networking == null) return@subscribeBy
        networking.articleFeedArticle(identification.publisherId)
            .map { it.article }
            .observeOn(UiScheduler.scheduler)
            .subscribeBy(
                onError = { Log.warn("Failed to fetch article for $identification: $it") },
                onSuccess = { article -> shareWithArticleFeedArticle(article, article.shareLinkUrl, context) }
            )
    }
}

/**
 * Shows the share sheet and sets up the ArticleShareIntentReceiver.
 * The intent filter will trigger Maggio's analytics when the time is right.
 */
fun shareWithArticleFeedArticle(
    article: NewsArticleFeedArticle,
    url: String?,
    context: Context,
    title: String? = article.title
) {
    // A null or empty url shares nothing; callers have already hidden the busy indicator.
    if (url.isNullOrEmpty()) {
        return
    }

    onShareSheetOpen(article)

    // The receiver must hold the article before the chooser can report the picked target to it.
    ArticleShareIntentReceiver.setCurrentArticle(article)

    share(
        title = title,
        url = url,
        context = context,
        withAnalytics = true
    )
}

/**
 * Shares the article. If [withAnalytics] is true, will setup an intent for receiving more info
 * about what happens when sharing an article.
 */
fun share(
    url: String,
    title: String?,
    context: Context,
    withAnalytics: Boolean
) {
    val intent = Intent(Intent.ACTION_SEND)
    intent.type = "text/plain"

    // Title "A" and url "u" give the text "A\n\nu"; without a title, the text is just the url.
    val text = if (title == null) url else "$title\n\n$url"
    if (title != null) {
        intent.putExtra(Intent.EXTRA_SUBJECT, title)
    }
    intent.putExtra(Intent.EXTRA_TEXT, text)

    // Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent, and FLAG_MUTABLE lets the
    // system add the chosen component to it.
    val sender = if (withAnalytics) {
        val pending = PendingIntent.getBroadcast(
            context,
            0,
            Intent(context, ArticleShareIntentReceiver::class.java),
            PendingIntent.FLAG_UPDATE_CURRENT or
                PendingIntent.FLAG_MUTABLE
        )
        pending.intentSender
    } else {
        null
    }

    // A null sender means no callback when a target is picked.
    context.startActivity(Intent.createChooser(intent, null, sender))
}

/**
 * Shares an article based on a given share url given through a mraid event.
 */
fun shareWithMraidShare(data: MraidAppEvent.Share.Data, context: Context) {
    share(
        url = data.url,
        context = context,
        title = data.title,
        withAnalytics = false,
    )
}

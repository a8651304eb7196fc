/*
 * Builds analytics events and parameter maps for news articles. Article parameters are fetched
 * asynchronously: the optional news networking service is resolved from Provider, the feed article
 * for a publisher id is loaded, and its raw values are nested under a single "article" key. Event
 * builders add gesture, navigation and paymeter attributes, merge in those article parameters and
 * pass the resulting Single to LibraryAnalytics.write. Tab configuration analytics data is parsed
 * separately from JSON with Jackson.
 */
package fi.selbenix.maggio.library.news.analytics

import com.fasterxml.jackson.databind.ObjectMapper

import fi.selbenix.common.analytics.Event
import fi.selbenix.maggio.library.Provider
import fi.selbenix.maggio.library.event.Gesture
import fi.selbenix.maggio.library.event.LibraryAnalytics
import fi.selbenix.maggio.library.model.TabConfiguration
import fi.selbenix.maggio.library.news.NewsArticleFeedArticle
import fi.selbenix.maggio.library.news.NewsArticleIdentification
import fi.selbenix.maggio.library.news.NewsNetworkingArticleData
import fi.selbenix.maggio.library.ui.NavigationSource
import fi.selbenix.rxjava.Single

import java.util.HashMap

fun articleAnalyticsParameters(
    publisherId: String,
    sectionName: String
): Single<Map<String, Any>> =
    Provider.asyncOptionalSingle {
        it.newsNetworking
    }.flatMap { optionalNetworking ->
        optionalNetworking.value?.articleFeedArticle(publisherId)
    }.map { data: NewsNetworkingArticleData ->
        val parameters = analyticsParametersFromArticleFeedArticle(data.article).toMutableMap()
        // The result has two top-level entries, for example {"article": {raw values}, "Section":
        // "Sports"}. Section is not placed inside the nested article map.
        parameters["Section"] = sectionName
        parameters
    }

/**
 * This overload looks up the feed article by publisher id. It then delegates to the overload that
 * takes the article directly, so both paths attach the same attributes.
 */
fun libraryEventWithArticleParameters(
    event: Event,
    publisherId: String
): Single<Event> =
    Provider.asyncOptionalSingle {
        it.newsNetworking
    }.flatMap { optionalNetworking ->
        optionalNetworking.value?.articleFeedArticle(publisherId)
    }.map { data: NewsNetworkingArticleData ->
        data.article
    }.flatMap { libraryEventWithArticleParameters(event, it) }

fun libraryEventWithArticleParameters(
    event: Event,
    articleFeedArticle: NewsArticleFeedArticle
): Single<Event> {
    // This map always holds exactly one entry, so the loop adds one "article" attribute.
    // withAttribute returns an event that is reassigned to result, and the chaining relies on that
    // return value.
    val data = analyticsParametersFromArticleFeedArticle(articleFeedArticle)
    var result = event
    data.forEach { (key, value) ->
        result = result.withAttribute(key, value)
    }
    // The attributes are computed when this function is called, not on subscription. fromCallable
    // only wraps the finished event.
    return Single.fromCallable { result }
}

fun analyticsDataFromArticle(articleFeedArticle: NewsArticleFeedArticle): Map<String, Any>? {
    return articleFeedArticle.rawValues
}

fun analyticsParametersFromArticleFeedArticle(articleFeedArticle: NewsArticleFeedArticle): Map<String, Any> {
    // When rawValues is null, the "article" key is still present with an empty map. This keeps the
    // shape of the event stable for consumers.
    return mapOf("article" to (articleFeedArticle.rawValues ?: emptyMap()))
}

fun articleEventWithName(
    name: String,
    articleIdentification: NewsArticleIdentification,
    navigationSource: NavigationSource,
    gesture: Gesture,
    sectionName: String,
    paymeterRemainingCount: Int,
    paymeterConsumedCount: Int,
    freeArticlesForPeriod: Int,
    paymeterConsumed: Boolean
): Single<Event> =
    Event.create(name)
        .withAttribute("Gesture", gesture.value)
        .withAttribute("NavigationSource", navigationSource.stringRepresentation().lowercase())
        .withAttribute("Section", sectionName)
        .withAttribute("PaymeterRemainingCount", paymeterRemainingCount)
        .withAttribute("PaymeterConsumedCount", paymeterConsumedCount)
        .withAttribute("FreeArticlesForPeriod", freeArticlesForPeriod)
        .withAttribute("PaymeterConsumed", paymeterConsumed)
        .also {
            // The return value of setAttribute is discarded here. This step therefore depends on
            // setAttribute changing the event itself rather than returning a copy.
            if (navigationSource is NavigationSource.PushNotification) {
                it.setAttribute("push_notification", navigationSource.data)
            }
        }
        .let { libraryEventWithArticleParameters(event = it, publisherId = articleIdentification.publisherId) }

/**
 * The reader tapped the paywall meter's "get access" on the article.
 */
fun onPaymeterGetAccessTapped(articleIdentification: NewsArticleIdentification) {
    // The event is handed over as a Single because its article attributes need the asynchronous
    // feed lookup by publisher id first.
    LibraryAnalytics.write(
        singleEvent = libraryEventWithArticleParameters(
            event = Event.create("Paymeter: get access tapped"),
            publisherId = articleIdentification.publisherId,
        )
    )
}

fun onArticlesViewClosed(
    articleIdentification: NewsArticleIdentification,
    navigationSource: NavigationSource,
    gesture: Gesture,
    section: String,
    paymeterRemainingCount: Int,
    paymeterConsumedCount: Int,
    freeArticlesForPeriod: Int,
    paymeterConsumed: Boolean
) {
    // The event combines the closing context (gesture, source, section and paymeter counters) with
    // the article's raw values.
    val name = "Article: closed"
    LibraryAnalytics.write(
        singleEvent = articleEventWithName(
            name = name,
            articleIdentification = articleIdentification,
            navigationSource = navigationSource,
            gesture = gesture,
            sectionName = section,
            paymeterRemainingCount = paymeterRemainingCount,
            paymeterConsumedCount = paymeterConsumedCount,
            freeArticlesForPeriod = freeArticlesForPeriod,
            paymeterConsumed = paymeterConsumed
        )
    )
}

fun analyticsSectionDataFromTabConfig(tabConfiguration: TabConfiguration?): HashMap<*, *>? {
    if (tabConfiguration == null) return null
    val mapper = ObjectMapper()
    return try {
        // A new mapper is created on each call. Any parse failure, such as analyticsData that is
        // not a JSON object, is swallowed and yields null, the same result as a missing
        // configuration.
        mapper.readValue(tabConfiguration.analyticsData, HashMap::class.java)
    } catch (e: Exception) {
        null
    }
}

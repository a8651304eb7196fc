/*
 * Serves as both a ListenerSet event and a Log message: invoking it casts the argument to
 * AnalyticsListener, and the message text comes from
 * NewsArticleFragmentController.`logMessage$lambda$0`.
 */
package fi.selbenix.maggio.library.news

import androidx.media3.common.util.ListenerSet
import androidx.media3.exoplayer.analytics.AnalyticsListener

import fi.selbenix.common.Log

class NewsArticleFragmentControllerLambda11 : ListenerSet.Event<Any>, Log.LogMessage {
    override fun invoke(arg: Any) {
        val arg = arg as AnalyticsListener
    }

    override fun message(): String {
        return NewsArticleFragmentController.`logMessage$lambda$0`()
    }
}

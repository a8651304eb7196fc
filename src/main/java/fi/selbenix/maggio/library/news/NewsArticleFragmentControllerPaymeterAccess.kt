/*
 * Reports a paymeter get-access tap for the currently shown article and does nothing when
 * currentArticle() is null.
 */
package fi.selbenix.maggio.library.news

import fi.selbenix.maggio.library.news.analytics.onPaymeterGetAccessTapped

internal suspend fun NewsArticleFragmentController.onPaymeterAccessRequested() {
    currentArticle()?.let { presentedArticle ->
        onPaymeterGetAccessTapped(NewsArticleIdentification(presentedArticle))
    }
}

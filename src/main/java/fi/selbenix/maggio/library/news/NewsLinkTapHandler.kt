/*
 * Turns a tapped link into article or section navigation. The URL is parsed, converted back to a
 * string and handed to a link handler built on each call. The handler's callbacks open articles
 * with fixed arguments and open sections through an opener created at that moment.
 */
package fi.selbenix.maggio.library.news

import android.os.Bundle
import fi.selbenix.common.tryCatch
import fi.selbenix.maggio.library.news.analytics.PageViewEventListener
import fi.selbenix.maggio.library.util.UniversalLinkParserResult
import java.io.Serializable
import java.net.URL

class NewsLinkTapHandler(
    private val articleOpener: NewsArticleOpener,
    private val sectionOpenerFactory: () -> NewsSectionOpener?,
    private val articlesLinkIdExtractorJs: String
) {

    /**
     * Passes the validated URL to [NewsArticleLinkHandler], which opens articles with the
     * [articleOpener] and sections with the opener from [sectionOpenerFactory]. Returns the
     * handler's result, or false if the URL is invalid.
     */
    fun conditionallyOpenURLInArticle(url: String, extras: Bundle?): Boolean {
        // Bundle.getBoolean returns false for a missing key, so update_front_tab defaults to true
        // only when the extras are null.
        val handler = NewsArticleLinkHandler(
            articlesLinkIdExtractorJs,
            extras,
            openArticle = { articleId, ext, completion ->
                val navigationSource = ext?.getSerializable("navigation_source")
                    ?.takeIf {
                        // A missing key or a value of another type falls back to ARTICLE.
                        it is PageViewEventListener.PageViewEventNavigationSource
                    } as? PageViewEventListener.PageViewEventNavigationSource
                    ?: PageViewEventListener.PageViewEventNavigationSource.ARTICLE

                val updateFrontTab = ext?.getBoolean("update_front_tab") ?: true

                articleOpener.openArticleId(
                    articleId,
                    null,
                    navigationSource,
                    true,
                    updateFrontTab,
                    completion
                )
            },
            openSection = { section: UniversalLinkParserResult.SectionFrontUrl ->
                sectionOpenerFactory()?.openSection(section)
            }
        )

        // A null from tryCatch gives false without calling the handler; handleUrl receives a no-op
        // completion.
        return tryCatch { URL(url) }?.toString()?.let { handler.handleUrl(it) { } } ?: false
    }
}

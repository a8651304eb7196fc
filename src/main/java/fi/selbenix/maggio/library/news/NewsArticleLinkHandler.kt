/*
 * Routes URLs through a JavaScript-based UniversalLinkParser. Article links go to
 * openArticleCallback, which receives the completion to call later. Section front links are opened
 * and completed at once. The return value tells whether the link was recognized, and for an
 * unrecognized link the completion is never called.
 */
package fi.selbenix.maggio.library.news

import android.os.Bundle
import fi.selbenix.maggio.library.util.UniversalLinkParser
import fi.selbenix.maggio.library.util.UniversalLinkParserResult

class NewsArticleLinkHandler(
    universalLinkParserJs: String,
    private val bundle: Bundle? = null,
    private val openArticleCallback: (String, Bundle?, ((Boolean) -> Unit)) -> Unit,
    private val openSectionUrlCallback: (UniversalLinkParserResult.SectionFrontUrl) -> Unit,
) {
    private val linkParser = UniversalLinkParser(universalLinkParserJs)

    fun handleUrl(url: String, completion: (Boolean) -> Unit): Boolean {
        return when (val result = linkParser.parse(url)) {
            is UniversalLinkParserResult.Article -> {
                openArticleCallback.invoke(result.id, bundle, completion)
                true
            }
            is UniversalLinkParserResult.SectionFrontUrl -> {
                openSectionUrlCallback.invoke(result)
                // The completion is invoked before handleUrl returns.
                completion(true)
                true
            }
            else -> {
                false
            }
        }
    }

    fun invalidate() {
        linkParser.invalidate()
    }
}

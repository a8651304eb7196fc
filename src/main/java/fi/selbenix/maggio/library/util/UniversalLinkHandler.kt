package fi.selbenix.maggio.library.util

import fi.selbenix.maggio.library.news.NewsArticleOpenerFactory
import fi.selbenix.maggio.library.news.paywall.PurchaseFlowWebViewCallbacks
import fi.selbenix.maggio.library.ui.NavigationSource

/**
 * Works out what a link asks for. A maggio-callback link for signing in, registering or
 * subscribing becomes the matching action; any other link goes to the appconfig's universal link
 * parser. An article that it finds is opened here, and every other result goes back to the caller
 * to open. The completion handler is told whether the link was handled (for an article, whether it
 * opened). Invalidate the handler when done: it owns the parser's JavaScript engine.
 */
class UniversalLinkHandler(
    universalLinkParserJs: String,
    private val newsArticleOpenerFactory: NewsArticleOpenerFactory?,
) {
    sealed class Action {
        class SignIn(val params: Map<String, String>) : Action()
        class RegisterUser(val params: Map<String, String>) : Action()
        class PurchaseFlow(val params: Map<String, String>) : Action()
        class UlpResult(val result: UniversalLinkParserResult) : Action()
        object ArticlePresented : Action()
        object NotHandled : Action()
    }

    private val parser = UniversalLinkParser(universalLinkParserJs)

    fun tryToOpenUniversalLink(
        url: String,
        source: NavigationSource,
        completionHandler: (Boolean) -> Unit,
    ): Action {
        val callbackAction = when (val callback = PurchaseFlowWebViewCallbacks.onCallback(url)) {
            is PurchaseFlowWebViewCallbacks.Callback.SignIn -> Action.SignIn(callback.params)
            is PurchaseFlowWebViewCallbacks.Callback.Register -> Action.RegisterUser(callback.params)
            is PurchaseFlowWebViewCallbacks.Callback.Subscribe -> Action.PurchaseFlow(callback.params)
            else -> null
        }
        if (callbackAction != null) {
            completionHandler(true)
            return callbackAction
        }

        val result = parser.parse(url)
        if (result == UniversalLinkParserResult.None) {
            completionHandler(false)
            return Action.NotHandled
        }
        if (result is UniversalLinkParserResult.Article) {
            val opener = newsArticleOpenerFactory?.newArticleOpener()
            if (opener != null) {
                opener.openArticleId(result.id, source, true, completionHandler)
                return Action.ArticlePresented
            }
        }
        completionHandler(true)
        return Action.UlpResult(result)
    }

    fun invalidate() {
        parser.invalidate()
    }
}

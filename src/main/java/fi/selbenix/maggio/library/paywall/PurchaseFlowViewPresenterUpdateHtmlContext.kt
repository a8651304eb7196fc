/*
 * Pushes paywall state into a web view in two steps: an MRAID injection script built from OAuth2
 * tokens, publisher id and injection-context uuid, then the paywall context. All other inputs are
 * read from the presenter's fields at call time.
 */
package fi.selbenix.maggio.library.paywall

import fi.selbenix.ads.MraidWebViewWrapper
import fi.selbenix.common.rx.valueOrNull
import fi.selbenix.maggio.library.billing.SimpleIapProduct
import fi.selbenix.maggio.library.login.oauth2.OAuth2Credentials
import fi.selbenix.maggio.library.login.oauth2.OAuth2JavaScriptTokens
import fi.selbenix.maggio.library.news.InjectionContextProviderKt

internal suspend fun updateHtmlContext(
  oauth2Credentials: OAuth2Credentials?,
  presenter: PurchaseFlowViewPresenter,
  webViewWrapper: MraidWebViewWrapper,
  subscriptionProducts: List<SimpleIapProduct>,
  isRestoring: Boolean,
  externalTransactionToken: String?,
): Unit {
  // Tokens from the given credentials take precedence over those of the login manager.
  val idToken: String? = oauth2Credentials?.idToken?.raw ?: presenter.oauth2LoginManager?.idToken()
  val token: String? = oauth2Credentials?.accessToken?.raw ?: presenter.oauth2LoginManager?.accessToken()
  // Either token may still be null and is passed on as is.
  val tokens: OAuth2JavaScriptTokens = OAuth2JavaScriptTokens(
      idToken,
      token,
  )
  val publisherId: String? = presenter.articleContext?.publisherId
  // A missing article or injection context leaves the publisher id or uuid null rather than
  // failing.
  val idString: String? = presenter.injectionContext?.uuid?.toString()
  val mraidInjection: String? = InjectionContextProviderKt.generateMraidInjectionContext(
      publisherId,
      idString,
      tokens,
  ).valueOrNull()
  val str: String? = presenter.accessInformation.valueOrNull()
  // Null access information becomes an empty string because updateContext takes a non-null String.
  val str2: String = str ?: ""
  // The injection script is submitted before the paywall context update.
  webViewWrapper.evaluateJavascript(mraidInjection)
  // Without a paywall, the number of remaining free articles is reported as 0.
  PaywallHtmlContext.updateContext(
      webViewWrapper,
      presenter.paywall?.numberOfRemainingFreeArticles ?: 0,
      subscriptionProducts,
      str2,
      presenter.loginStateProvider,
      isRestoring,
      presenter.iapContext,
      externalTransactionToken,
  )
}

/*
 * Never holds a token: hasToken is always false, and every token request calls its completion with
 * null before returning.
 */
package fi.selbenix.maggio.library

import fi.selbenix.common.shared.TokenProvider

class NoTokenProvider : TokenProvider {
  override val hasToken: Boolean
    get() = false

  override fun token(
    reason: TokenProvider.RequestReason,
    trigger: TokenProvider.TokenRequestTrigger,
    completion: (String?) -> Unit,
  ): Unit {
    completion.invoke(null)
  }
}

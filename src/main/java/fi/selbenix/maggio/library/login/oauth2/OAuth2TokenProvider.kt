/*
 * Adapts the OAuth2 login manager to the shared TokenProvider interface, serving either the access
 * token or the ID token as chosen by the configured EditionsDownloadToken. The existence check
 * runs synchronously, while the fetch runs in a coroutine on the given scope and reports through
 * the callback. Errors on either path are logged and turned into a negative result rather than
 * thrown.
 */
package fi.selbenix.maggio.library.login.oauth2

import fi.selbenix.common.Log
import fi.selbenix.common.coroutines.launchWithOuterScope
import fi.selbenix.common.shared.TokenProvider
import fi.selbenix.maggio.library.io.model.OAuth2Config.EditionsDownloadToken
import kotlinx.coroutines.CoroutineScope

internal class OAuth2TokenProvider(
    private val editionsDownloadToken: EditionsDownloadToken,
    private val loginManager: OAuth2LoginManager,
    private val scope: CoroutineScope,
) : TokenProvider {
    override val hasToken: Boolean
        get() {
            // Any exception from the login manager counts as no token, so this getter never throws
            // to its callers.
            return try {
                when (editionsDownloadToken) {
                    EditionsDownloadToken.ACCESS ->
                        loginManager.hasAccessToken()

                    EditionsDownloadToken.ID ->
                        loginManager.hasIdToken()
                }
            } catch (e: Exception) {
                Log.warn("Error checking existence of $editionsDownloadToken: $e")
                false
            }
        }

    override fun token(
        reason: TokenProvider.RequestReason,
        trigger: TokenProvider.TokenRequestTrigger,
        callback: (String?) -> Unit,
    ) {
        // The callback runs later from the launched coroutine, not before token() returns; reason
        // and trigger play no part in choosing the token.
        scope.launchWithOuterScope {
            try {
                callback(
                    when (editionsDownloadToken) {
                        EditionsDownloadToken.ACCESS -> loginManager.accessToken()
                        EditionsDownloadToken.ID -> loginManager.idToken()
                    },
                )
            } catch (e: Exception) {
                Log.warn("Error fetching $editionsDownloadToken: $e")
                callback(null)
            }
        }
    }
}

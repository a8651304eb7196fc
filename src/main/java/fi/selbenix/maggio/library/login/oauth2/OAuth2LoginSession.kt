package fi.selbenix.maggio.library.login.oauth2

import android.content.Context
import android.net.Uri
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import fi.selbenix.common.CommonIntentLauncher
import fi.selbenix.common.CoroutineContexts
import fi.selbenix.common.Log
import fi.selbenix.common.coroutines.UrlAsyncFactoryInterface
import fi.selbenix.common.extensions.optStringOrNull
import fi.selbenix.common.extensions.toAndroidUri
import fi.selbenix.common.privacypolicy.PrivacyPolicyConsentInterface
import fi.selbenix.common.rx.UrlDownloadRequest
import fi.selbenix.common.rx.UrlDownloadResponse
import fi.selbenix.common.urldownload.URLDownload
import fi.selbenix.maggio.library.entitlements.Jwt
import fi.selbenix.maggio.library.io.model.OAuth2Config
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.withContext
import kotlinx.coroutines.suspendCancellableCoroutine
import java.util.Collections
import java.util.UUID
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.text.Charsets

/**
 * This class helps with OAuth2 login flows.  Its responsibilities include:
 * - provide a method to log in with a browser (the caller is expected to call handleRedirect when
 *   the browser redirects to us)
 * - provide a method to refresh tokens
 *
 * Only the authorization code + PKCE flow is supported.  When config.shouldUseNonce is set, the
 * nonce in the returned ID token is checked.
 *
 * @param urlScheme custom URL scheme to use for redirect (e.g. "com.example.app")
 * @param urlFactory used to make outgoing HTTP requests
 * @param privacyPolicyConsent existing user consent -- used for the extra query parameters that are
 *        added depending on whether the user gave consent
 * @param nonceFactory overridable for tests (production usages should not need to have a value)
 * @param codeVerifierFactory replace the default code verifier with a deterministic one (used for
 *        tests)
 */
class OAuth2LoginSession(
    private val config: OAuth2Config,
    private val urlScheme: String,
    private val urlFactory: UrlAsyncFactoryInterface,
    private val privacyPolicyConsent: PrivacyPolicyConsentInterface?,
    private val nonceFactory: () -> String = { UUID.randomUUID().toString() },
    codeVerifierFactory: () -> String = { generateCodeVerifier() },
) {
    // OAuth2Token fields in token responses are read through OAuth2TokenDeserializer instead of
    // Gson's default reflective mapping.
    private val gson: Gson = GsonBuilder().registerTypeAdapter(OAuth2Token::class.java, OAuth2TokenDeserializer()).create()
    // This is created once per session. The challenge in the authorization URL and the verifier in
    // the token request both come from this one value, so they must stay paired across login() and
    // handleRedirect().
    private val codeVerifier: CodeVerifier = CodeVerifier(codeVerifierFactory())

    // This is set by login() and resumed by handleRedirect(). While it is null, handleRedirect()
    // does nothing.
    private var continuation: CancellableContinuation<AccessTokenResponse>? = null
    // This is non-null only when config.shouldUseNonce is set. A non-null value turns on the ID
    // token nonce check in handleRedirect().
    private var nonce: String? = null

    /**
     * Add extra parameters to [builder] based on what [privacyPolicyConsent] has for us.
     */
    private fun addConsentParameters(builder: Uri.Builder) {
        // Without a consent source, neither the hasConsent nor the noConsent parameters are added.
        privacyPolicyConsent?.let { privacyPolicyConsent ->
            config.consentExtraParameters.keyParameters.forEach { (requiredConsent: String, parameters: OAuth2Config.ConsentKeyExtraParameters) ->
                if (privacyPolicyConsent.hasPrivacyConsentForKey(requiredConsent)) {
                    // For each consent key, exactly one of the two parameter maps is appended.
                    parameters.hasConsent.forEach {
                        builder.appendQueryParameter(it.key, it.value)
                    }
                } else {
                    parameters.noConsent.forEach {
                        builder.appendQueryParameter(it.key, it.value)
                    }
                }
            }
        }
    }

    /**
     * Make the URL that the user shall go to by opening up e.g. the system browser.
     *
     * This stores our generated nonce to a variable in this class, so it should be called only
     * once.
     */
    private fun makePkceAuthorizationUrl(signUp: Boolean): String {
        val builder: Uri.Builder = config.authorizationUrl.url.toAndroidUri().buildUpon()

        builder.appendQueryParameter("response_type", "code")
        builder.appendQueryParameter("code_challenge", codeVerifier.challenge)
        // S256 tells the server to check the later code_verifier against a SHA-256 based challenge
        // rather than a plain copy.
        builder.appendQueryParameter("code_challenge_method", "S256")
        builder.appendQueryParameter("client_id", config.clientId.value)
        // This must be identical to the redirect_uri in the token request. Both come from
        // makeRedirectUrl().
        builder.appendQueryParameter("redirect_uri", makeRedirectUrl())
        builder.appendQueryParameter("scope", config.scope.value)

        addConsentParameters(builder)

        // appendQueryParameter adds rather than replaces, so a key repeated here appears twice in
        // the URL.
        config.extraParameters.forEach {
            builder.appendQueryParameter(it.key.value, it.value.value)
        }

        // Each call overwrites the stored nonce, so only the most recently built URL can pass the
        // check.
        if (config.shouldUseNonce) {
            nonce = nonceFactory()
            builder.appendQueryParameter("nonce", nonce)
        }

        if (signUp) {
            builder.appendQueryParameter("screen_hint", "signup")
        }

        return builder.build().toString()
    }

    private fun makePkceTokenRequest(code: String): UrlDownloadRequest {
        // An empty Uri.Builder is used only to percent-encode the form body, e.g.
        // "grant_type=authorization_code&client_id=...".
        val builder: Uri.Builder = Uri.Builder()
        builder.appendQueryParameter("grant_type", "authorization_code")
        builder.appendQueryParameter("client_id", config.clientId.value)
        builder.appendQueryParameter("code_verifier", codeVerifier.value)
        builder.appendQueryParameter("code", code)
        builder.appendQueryParameter("redirect_uri", makeRedirectUrl())

        addConsentParameters(builder)

        // encodedQuery is null only when no parameter was appended.
        val body: String? = builder.build().encodedQuery
        return if (body != null) {
            UrlDownloadRequest(
                url = config.tokenUrl.url,
                method = URLDownload.RequestMethod.POST,
                headers = Collections.singletonMap("Content-Type", "application/x-www-form-urlencoded"),
                bytesToUpload = body.toByteArray(Charsets.UTF_8),
            )
        } else {
            throw IllegalStateException("Failed to encode query")
        }
    }

    private fun makeRedirectUrl(): String {
        return Uri.parse("$urlScheme://oauth/login").toString()
    }

    // Unlike the code exchange, this request carries no redirect_uri or code_verifier.
    private fun makeRefreshTokenRequest(token: OAuth2Token<OAuth2TokenType.Refresh>): UrlDownloadRequest {
        val builder: Uri.Builder = Uri.Builder()
        builder.appendQueryParameter("grant_type", "refresh_token")
        builder.appendQueryParameter("client_id", config.clientId.value)
        builder.appendQueryParameter("refresh_token", token.raw)

        addConsentParameters(builder)

        val body: String? = builder.build().encodedQuery
        return if (body != null) {
            UrlDownloadRequest(
                url = config.tokenUrl.url,
                method = URLDownload.RequestMethod.POST,
                headers = Collections.singletonMap("Content-Type", "application/x-www-form-urlencoded"),
                bytesToUpload = body.toByteArray(Charsets.UTF_8),
            )
        } else {
            throw IllegalStateException("Failed to encode query")
        }
    }

    private fun parseErrorResponse(bytes: ByteArray): OAuth2ErrorResponse? {
        try {
            // A body without an "error" field, or one that is not valid JSON, yields null. The
            // caller then reports only the status code.
            return gson.fromJson(bytes.toString(Charsets.UTF_8), OAuth2ErrorResponse::class.java)?.takeIf { it.error != null }
        } catch (_: Throwable) {
            return null
        }
    }

    @Throws(OAuth2TokenRequestException::class)
    private inline fun <reified T : Any> readTokenResponse(memory: UrlDownloadResponse.Memory): T {
        // Integer division keeps 200–299, e.g. 204 / 100 = 2. A 302 or 404 gives 3 or 4 and is
        // rejected.
        if (memory.statusCode / 100 != 2) {
            val response: OAuth2ErrorResponse? = parseErrorResponse(memory.bytes)
            if (response == null) {
                Log.warn("Token endpoint returned ${memory.statusCode} with an unparseable body")
                throw OAuth2TokenRequestException.UnexpectedStatusCode(memory.statusCode)
            } else {
                Log.warn("Token endpoint returned ${memory.statusCode}: ${response.error} (${response.errorDescription ?: "no description"})")
                throw OAuth2TokenRequestException.ErrorResponse(memory.statusCode, response)
            }
        }
        // An empty body makes fromJson return null, which becomes InvalidResponse.
        return gson.fromJson(memory.bytes.toString(Charsets.UTF_8), T::class.java)
            ?: throw OAuth2TokenRequestException.InvalidResponse("Token response could not be read")
    }

    private fun startPkceAuthorizationFlow(context: Context, signUp: Boolean) {
        val url: String = makePkceAuthorizationUrl(signUp)
        CommonIntentLauncher.openUrl(url, context)
    }

    private suspend fun startRefreshSession(token: OAuth2Token<OAuth2TokenType.Refresh>): RefreshTokenResponse {
        val request: UrlDownloadRequest = makeRefreshTokenRequest(token)
        // If makeMemory returns a different response type, the cast throws to the refresh()
        // caller.
        val memory = urlFactory.makeMemory(request) as UrlDownloadResponse.Memory

        if (memory.statusCode / 100 != 2) {
            val response: OAuth2ErrorResponse? = parseErrorResponse(memory.bytes)
            if (response == null) {
                Log.warn("Token endpoint returned ${memory.statusCode} with an unparseable body")
                throw OAuth2TokenRequestException.UnexpectedStatusCode(memory.statusCode)
            } else {
                Log.warn("Token endpoint returned ${memory.statusCode}: ${response.error} (${response.errorDescription ?: "no description"})")
                throw OAuth2TokenRequestException.ErrorResponse(memory.statusCode, response)
            }
        }

        val response = gson.fromJson(memory.bytes.toString(Charsets.UTF_8), RefreshTokenResponse::class.java)
            ?: throw OAuth2TokenRequestException.InvalidResponse("Token response could not be read")
        // A 2xx body that carries no tokens counts as a failure.
        if (!response.hasTokens) {
            throw OAuth2TokenRequestException.InvalidResponse("Token endpoint returned a successful response with no tokens in it")
        }
        return response
    }

    /**
     * When the user logs in using an external app such as the system browser, the system will call a custom URL scheme
     * (e.g. com.example.app://oauth/login?code=123) to tell us that the login has been completed.
     *
     * This method should be called when handling the custom URL scheme.  After we have been notified that the
     * redirect has happened, we do the last step of handling login.
     *
     * If any exceptions are thrown, they are propagated to the original `login()` caller.
     */
    suspend fun handleRedirect(uri: Uri) = withContext(CoroutineContexts.network) {
        // The network context keeps the token request off the calling thread. A redirect with no
        // pending login() is ignored.
        val continuation: CancellableContinuation<AccessTokenResponse> = this@OAuth2LoginSession.continuation ?: return@withContext
        this@OAuth2LoginSession.continuation = null
        val code: String? = uri.getQueryParameter("code")
        if (code == null) {
            // A redirect without a code, such as an error redirect, fails the pending login().
            continuation.resumeWithException(IllegalStateException("No code in redirect"))
            return@withContext
        }

        val request: UrlDownloadRequest = makePkceTokenRequest(code)

        // Errors from the token request are passed on to the login() caller.
        try {
            // Everything from here on runs inside the try, so failures reach login() as exceptions
            // instead of escaping handleRedirect().
            val memory = urlFactory.makeMemory(request) as UrlDownloadResponse.Memory

            if (memory.statusCode / 100 != 2) {
                val response: OAuth2ErrorResponse? = parseErrorResponse(memory.bytes)
                if (response == null) {
                    Log.warn("Token endpoint returned ${memory.statusCode} with an unparseable body")
                    throw OAuth2TokenRequestException.UnexpectedStatusCode(memory.statusCode)
                } else {
                    Log.warn("Token endpoint returned ${memory.statusCode}: ${response.error} (${response.errorDescription ?: "no description"})")
                    throw OAuth2TokenRequestException.ErrorResponse(memory.statusCode, response)
                }
            }

            val response = gson.fromJson(memory.bytes.toString(Charsets.UTF_8), AccessTokenResponse::class.java)
            if (response != null) {
                // nonce check for OpenID Connect
                nonce?.let {
                    val idToken = response.idToken
                        ?: throw NonceException("No ID token in response")
                    val idTokenPayload = Jwt.payload(idToken.raw)
                        ?: throw NonceException("Error parsing payload in ID token")
                    val tokenNonceRaw = idTokenPayload.optStringOrNull("nonce")
                        ?: throw NonceException("No nonce in ID token")
                    // The ID token's nonce must equal the stored one exactly, as a raw string.
                    if (tokenNonceRaw != it) {
                        throw NonceException("Nonce mismatch")
                    }
                }

                // The caller gets the tokens only after the nonce check has passed or been
                // skipped.
                continuation.resume(response)
            } else {
                throw OAuth2TokenRequestException.InvalidResponse("Token response could not be read")
            }
        } catch (error: Throwable) {
            continuation.resumeWithException(error)
        }
    }

    /**
     * Log in using a browser.  [context] needs to have the ability to launch a browser.  The
     * implementation uses CommonIntentLauncher.openUrl().
     */
    suspend fun login(context: Context, signUp: Boolean = false): AccessTokenResponse = suspendCancellableCoroutine {
        // The continuation is stored before the browser opens, so a redirect arriving at any point
        // afterwards can find it.
        continuation = it
        startPkceAuthorizationFlow(context, signUp)
    }

    suspend fun refresh(token: OAuth2Token<OAuth2TokenType.Refresh>): RefreshTokenResponse {
        return startRefreshSession(token)
    }

    // Because this extends IllegalStateException, handlers for IllegalStateException also catch
    // nonce failures.
    class NonceException(message: String) : IllegalStateException(message)
}

package fi.selbenix.maggio.library.login.oauth2

import android.util.Base64
import java.security.MessageDigest
import java.security.SecureRandom

private const val PKCE_FLAGS = Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP

/** A PKCE code verifier (RFC 7636): 32 random bytes, base64url without padding (43 characters). */
internal fun generateCodeVerifier(): String {
    val bytes = ByteArray(32)
    SecureRandom().nextBytes(bytes)
    return Base64.encodeToString(bytes, PKCE_FLAGS)
}

/** The S256 challenge of a verifier: base64url of its SHA-256, without padding. */
internal fun generateCodeChallenge(verifier: String): String {
    val digest = MessageDigest.getInstance("SHA-256").digest(verifier.toByteArray(Charsets.US_ASCII))
    return Base64.encodeToString(digest, PKCE_FLAGS)
}

/*
 * Holds a PKCE code verifier and the challenge computed from it when the object is built.
 */
package fi.selbenix.maggio.library.login.oauth2

internal data class CodeVerifier(
    val value: String = generateCodeVerifier(),
) {
    val challenge: String = generateCodeChallenge(value)
}

/*
 * Sorts token endpoint failures into three cases: an unusable response, an unexpected status code,
 * or a parsed error body together with its status.
 */
package fi.selbenix.maggio.library.login.oauth2

internal sealed class OAuth2TokenRequestException(message: String) : Exception(message) {
    class InvalidResponse(message: String) : OAuth2TokenRequestException(message)

    class UnexpectedStatusCode(val statusCode: Int) : OAuth2TokenRequestException("Token endpoint returned $statusCode")

    class ErrorResponse(val statusCode: Int, val response: OAuth2ErrorResponse) :
        OAuth2TokenRequestException("Token endpoint returned $statusCode: ${response.error}")

    /**
     * Only a 4xx error response that reports an invalid grant counts as terminal; for example, 400
     * with an invalid grant is terminal, while a 500 or an unusable response is not.
     */
    fun isTerminalRefreshFailure(): Boolean {
        return when (this) {
            is InvalidResponse -> false
            is UnexpectedStatusCode -> false
            is ErrorResponse -> statusCode in 400..499 && response.isInvalidGrant()
        }
    }
}

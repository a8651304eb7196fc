package fi.selbenix.maggio.library.login.oauth2

/**
 * OAuth2 credentials: access, id and refresh tokens, any of which may be null.
 */
data class OAuth2Credentials(
    val accessToken: OAuth2Token<OAuth2TokenType.Access>?,
    val idToken: OAuth2Token<OAuth2TokenType.Id>?,
    val refreshToken: OAuth2Token<OAuth2TokenType.Refresh>?,
    /** The analytics login event carried by the id token, if there was one. */
    val loginAnalyticsEvent: OAuth2LoginAnalyticsEvent?,
)

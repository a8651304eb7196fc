package fi.selbenix.maggio.library.login.oauth2

/** Compile-time markers for the kind of token an [OAuth2Token] holds. */
sealed class OAuth2TokenType {
    class Access : OAuth2TokenType()
    class Id : OAuth2TokenType()
    class Refresh : OAuth2TokenType()
}

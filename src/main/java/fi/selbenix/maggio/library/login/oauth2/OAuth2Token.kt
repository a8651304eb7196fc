/*
 * Wraps a raw JSON Web Token string; the type parameter only marks the token's kind at compile
 * time.
 */
package fi.selbenix.maggio.library.login.oauth2

data class OAuth2Token<Type : OAuth2TokenType>(val raw: JsonWebToken)
/**
 * An alias, not a new type, so any String is accepted here.
 */
typealias JsonWebToken = String

/*
 * Gson maps the token endpoint's JSON fields onto typed tokens; the access token and expires_in
 * are typed non-null, while the id and refresh tokens may be absent.
 */
package fi.selbenix.maggio.library.login.oauth2

import com.google.gson.annotations.SerializedName

data class AccessTokenResponse(
    @SerializedName("access_token")
    val accessToken: OAuth2Token<OAuth2TokenType.Access>,
    @SerializedName("expires_in")
    val expiresIn: Int,
    @SerializedName("id_token")
    val idToken: OAuth2Token<OAuth2TokenType.Id>?,
    @SerializedName("refresh_token")
    val refreshToken: OAuth2Token<OAuth2TokenType.Refresh>?,
)

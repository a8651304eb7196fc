/*
 * Holds the Gson-deserialized body of a token refresh response; every field is nullable because
 * any of them may be absent.
 */
package fi.selbenix.maggio.library.login.oauth2

import com.google.gson.annotations.SerializedName

data class RefreshTokenResponse(
    @SerializedName("access_token")
    val accessToken: OAuth2Token<OAuth2TokenType.Access>?,
    @SerializedName("expires_in")
    val expiresIn: Int?,
    @SerializedName("id_token")
    val idToken: OAuth2Token<OAuth2TokenType.Id>?,
    @SerializedName("refresh_token")
    val refreshToken: OAuth2Token<OAuth2TokenType.Refresh>?,
) {
    /**
     * True when at least one of the three tokens came back; an expiresIn value alone does not
     * count.
     */
    val hasTokens: Boolean
        get() {
            return accessToken != null || idToken != null || refreshToken != null
        }
}

/*
 * A Gson-parsed OAuth2 error body; isInvalidGrant is true only for the invalid_grant code and
 * false when error is null.
 */
package fi.selbenix.maggio.library.login.oauth2

import com.google.gson.annotations.SerializedName

data class OAuth2ErrorResponse(
    @SerializedName("error")
    val error: String?,
    @SerializedName("error_description")
    val errorDescription: String?,
) {
    fun isInvalidGrant(): Boolean = error == "invalid_grant"
}

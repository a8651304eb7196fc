/*
 * Gson model for a settings-view button. The raw type string and the optional logged-in flag from
 * JSON are exposed through typed getters with fallbacks.
 */
package fi.selbenix.maggio.library.io.model

import com.google.gson.annotations.SerializedName

data class SettingsViewButton(
    val title: String,
    @SerializedName("type") private val _type: String,
    val url: String?,
    @SerializedName("url_template") val urlTemplate: String?,
    val asset: String?,
    @SerializedName("logged_in_only") private val _loggedInOnly: Boolean?,
) {
    enum class Type {
        DELETE_ACCOUNT,
        EXTERNAL_URL,
        HTML_ASSET,
        UNKNOWN
    }

    /**
     * Recomputed on every read, and any unrecognised type string becomes UNKNOWN instead of
     * failing deserialization.
     */
    val type: Type
        get() = when (this._type) {
                "html_asset" -> Type.HTML_ASSET
                "external_url" -> Type.EXTERNAL_URL
                "delete_account" -> Type.DELETE_ACCOUNT
                else -> Type.UNKNOWN
            }

    /**
     * A missing or null flag counts as false.
     */
    val loggedInOnly get() = _loggedInOnly ?: false
}

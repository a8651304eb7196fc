/*
 * Gson model for an asset shown at launch, identified by a string identifier. Its three optional
 * flags are stored as nullable values and exposed through getters that treat an absent value as
 * false.
 */
package fi.selbenix.maggio.library.io.model

import com.google.gson.annotations.SerializedName

internal data class ShowOnLaunchConfiguration(
    @SerializedName("asset")
    val asset: String,

    @SerializedName("identifier")
    val identifier: String,

    @SerializedName("accept_legacy_welcome_screen_flag")
    private val _acceptLegacyFlag: Boolean?,

    @SerializedName("trigger_js")
    val triggerJs: String?,

    @SerializedName("display_always")
    private val _alwaysDisplay: Boolean?,

    @SerializedName("show_when_logged_out")
    private val _showWhenLoggedOut: Boolean?,
) {

    val acceptLegacyFlag: Boolean
        get() = _acceptLegacyFlag ?: false

    val alwaysDisplay: Boolean
        get() = _alwaysDisplay ?: false

    val showWhenLoggedOut: Boolean
        get() = _showWhenLoggedOut ?: false

    /**
     * Only configurations without triggerJs record their shown state in preferences.
     */
    val shouldPersistShownFlagInPreferences: Boolean
        get() = triggerJs == null
}

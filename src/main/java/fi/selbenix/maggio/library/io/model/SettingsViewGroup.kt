/*
 * Gson-mapped group of settings buttons with an optional title and an optional ButtonDisplayConfig
 * taken from the ui.config package.
 */
package fi.selbenix.maggio.library.io.model

import com.google.gson.annotations.SerializedName

import fi.selbenix.maggio.library.ui.config.ButtonDisplayConfig

public data class SettingsViewGroup(
    @SerializedName("buttons")
    val buttons: List<SettingsViewButton>,

    @SerializedName("title")
    val title: String?,

    @SerializedName("button_display_config")
    val buttonDisplayConfig: ButtonDisplayConfig?,
)

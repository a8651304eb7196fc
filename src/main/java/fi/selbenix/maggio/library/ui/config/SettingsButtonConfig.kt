/*
 * Describes the top-bar settings button; unlike the search and custom buttons, its id has no
 * default and must be passed.
 */
package fi.selbenix.maggio.library.ui.config

import fi.selbenix.common.appconfig.ColorGroup
import fi.selbenix.maggio.library.ui.TopBarButtonId

data class SettingsButtonConfig(
    override val id: TopBarButtonId,
    override val iconAsset: String,
    override val colorGroup: ColorGroup,
    val signedInColor: ColorGroup?,
) : TopBarButton

package fi.selbenix.maggio.library.ui.config

import fi.selbenix.common.appconfig.ColorGroup
import fi.selbenix.maggio.library.ui.TopBarButtonId

/**
 * A configured top bar button: which button it is, its icon in the asset pack and its tint.
 */
interface TopBarButton {
    val id: TopBarButtonId
    val iconAsset: String
    val colorGroup: ColorGroup
}

/*
 * Immutable TopBarButton value carrying a button id, an icon asset name and a color group.
 */
package fi.selbenix.maggio.library.ui.config

import fi.selbenix.common.appconfig.ColorGroup
import fi.selbenix.maggio.library.ui.TopBarButtonId

data class ButtonConfig(
    override val id: TopBarButtonId,
    override val iconAsset: String,
    override val colorGroup: ColorGroup
) : TopBarButton

/*
 * Describes a custom top-bar button with its icon, color group and optional link, title and share
 * field.
 */
package fi.selbenix.maggio.library.ui.config

import fi.selbenix.common.appconfig.ColorGroup
import fi.selbenix.maggio.library.ui.TopBarButtonId

/**
 * When no id is passed, it is built from name, so buttons with the same name get ids from the same
 * string.
 */
data class IdentifiedButtonConfig(
    val name: String,
    val url: String?,
    val title: String?,
    val shareUrlField: String?,
    override val iconAsset: String,
    override val colorGroup: ColorGroup,
    override val id: TopBarButtonId = TopBarButtonId.Custom(name),
) : TopBarButton

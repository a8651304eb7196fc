/*
 * Describes the top-bar search button: icon, color group and search URL template, with the id
 * Search unless another is passed.
 */
package fi.selbenix.maggio.library.ui.config

import fi.selbenix.common.appconfig.ColorGroup
import fi.selbenix.maggio.library.ui.TopBarButtonId

data class SearchConfig(
    override val iconAsset: String,
    val searchBaseUrlTemplate: String,
    override val colorGroup: ColorGroup,
    override val id: TopBarButtonId = TopBarButtonId.Search,
) : TopBarButton

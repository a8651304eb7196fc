/*
 * Optional regular and prominent font names, size and color group; each may be null.
 */
package fi.selbenix.maggio.library.ui.config

import fi.selbenix.common.appconfig.ColorGroup

data class ContributedItemsConfig(
    val font: String?,
    val prominentFont: String?,
    val size: Int?,
    val colorGroup: ColorGroup?,
)

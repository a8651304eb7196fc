/*
 * Pairs a container color group with the group drawn on it.
 */
package fi.selbenix.maggio.library.ui.config.colors

import fi.selbenix.common.appconfig.ColorGroup

data class ContainerColors(
    val container: ColorGroup,
    val onContainer: ColorGroup,
)

/*
 * Holds the active spread tint; only module-internal code can construct it.
 */
package fi.selbenix.maggio.library.ui.config.colors

import fi.selbenix.common.appconfig.ColorGroup

data class ReaderColorConfiguration internal constructor(
    val activeSpreadTintColor: ColorGroup,
)

package fi.selbenix.maggio.library.io.model

import fi.selbenix.common.appconfig.ColorGroup

/**
 * Miniplayer configuration for customizing colors and typography.
 * All parameters are optional.
 */
data class MiniplayerConfig(
    val backgroundColor: ColorGroup?,
    val tintColor: ColorGroup?,
    val progressColor: ColorGroup?,
    val progressBarColor: ColorGroup?,
    val separatorColor: ColorGroup?,
    val titleFont: FontConfig?,
    val timeFont: FontConfig?,
) {
    /**
     * Font configuration for typography customization.
     *
     * @property name Font name.
     * @property sizeSp scaled pixels
     */
    data class FontConfig(
        val name: String,
        val sizeSp: Int,
    )
}

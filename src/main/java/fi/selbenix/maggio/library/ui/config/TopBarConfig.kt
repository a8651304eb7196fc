/*
 * Groups the top bar's settings: colors, logo asset and sizes, button width, spacing and
 * alignment, optional per-button configs, button lists for section-front sides and the article
 * right side, plus status bar styles and back arrow asset.
 */
package fi.selbenix.maggio.library.ui.config

import fi.selbenix.common.appconfig.ColorGroup

/**
 * As a data class it compares and copies by all these fields; titleConfig is the only parameter
 * with a default, so callers must pass every other value, using null where a nullable setting is
 * absent.
 */
data class TopBarConfig(
    val backButtonColor: ColorGroup,
    val backgroundColor: ColorGroup,
    val logoAsset: String,
    val logoWidth: Int?,
    val logoBarHeight: Int?,
    val logoBarButtonAlignment: TopBarButtonAlignment,
    val buttonWidth: Int?,
    val buttonSpacing: Int?,
    val searchConfig: SearchConfig?,
    val settingsConfig: SettingsButtonConfig?,
    val notificationsConfig: ButtonConfig?,
    val shareArticleConfig: ButtonConfig?,
    val bookmarkConfig: ToggleButtonConfig?,
    val downloadsConfig: ButtonConfig?,
    val audioPlayerConfig: ButtonConfig?,
    val titleConfig: TitleConfig? = null,
    val identifiedButtons: Collection<IdentifiedButtonConfig>?,
    val sectionFrontLeftSideButtons: List<TopBarButton>?,
    val sectionFrontRightSideButtons: List<TopBarButton>?,
    val articleRightSideButtons: List<TopBarButton>?,
    val statusBarStyles: StatusBarStyles,
    val backArrowAsset: String?,
)

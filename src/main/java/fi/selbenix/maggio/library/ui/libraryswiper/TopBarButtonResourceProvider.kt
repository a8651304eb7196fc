/*
 * Resolves the icon, tint color and title for each top bar button by switching on its
 * TopBarButtonId and layering optional TopBarConfig overrides over the current asset pack.
 * Drawables try the configured asset first, then an asset named by type.name, then a bundled
 * drawable where the branch has one. No state is cached beyond the constructor arguments. Missing
 * tints become Color.WHITE and missing titles an empty string.
 */
package fi.selbenix.maggio.library.ui.libraryswiper

import android.content.Context
import android.content.res.Resources
import android.graphics.Color
import android.graphics.drawable.Drawable
import fi.selbenix.maggio.library.Provider
import fi.selbenix.maggio.library.assetpacks.AssetPack
import fi.selbenix.maggio.library.standalone.R
import fi.selbenix.maggio.library.ui.TopBarButtonId
import fi.selbenix.maggio.library.ui.TopBarButtonId.Bookmark
import fi.selbenix.maggio.library.ui.TopBarButtonId.Custom
import fi.selbenix.maggio.library.ui.TopBarButtonId.Downloads
import fi.selbenix.maggio.library.ui.TopBarButtonId.Notifications
import fi.selbenix.maggio.library.ui.TopBarButtonId.Search
import fi.selbenix.maggio.library.ui.TopBarButtonId.Settings
import fi.selbenix.maggio.library.ui.TopBarButtonId.Share
import fi.selbenix.maggio.library.ui.config.TopBarConfig

/**
 * Helper functions for obtaining resources for the TopBarButtonId.
 */
class TopBarButtonResourceProvider(
    private val resources: Resources,
    private val topBarConfig: TopBarConfig?,
) {
    /**
     * Re-read from Provider on every access, so a replaced asset pack is picked up on the next
     * call.
     */
    private val assetPack: AssetPack?
        get() = Provider.static.assetPackProvider.assetPack

    /**
     * Null when there is no config, no back arrow asset, no asset pack or no matching asset; no
     * bundled fallback exists here.
     */
    fun backButtonDrawable() =
        topBarConfig
            ?.backArrowAsset
            ?.let { assetPack?.getDrawable(it) }

    /**
     * Example for Settings with a configured icon "gear": asset "gear" is tried first. If that is
     * absent, the asset named by type.name is tried, then the bundled fallback. Because the elvis
     * follows the let, a configured name that is missing from the pack still falls through. Custom
     * and else branches have no bundled fallback and may return null.
     */
    fun buttonDrawable(type: TopBarButtonId): Drawable? =
        when (type) {
            Settings ->
                topBarConfig?.settingsConfig?.iconAsset?.let { assetPack?.getDrawable(it) }
                    ?: assetPack?.getDrawable(type.name)
                    ?: resources.getDrawable(R.drawable.fallback_top_bar_icon_settings, null)

            Search ->
                topBarConfig?.searchConfig?.iconAsset?.let { assetPack?.getDrawable(it) }
                    ?: assetPack?.getDrawable(type.name)
                    ?: resources.getDrawable(R.drawable.fallback_top_bar_icon_search, null)

            Notifications ->
                topBarConfig?.notificationsConfig?.iconAsset?.let { assetPack?.getDrawable(it) }
                    ?: assetPack?.getDrawable(type.name)
                    ?: resources.getDrawable(R.drawable.fallback_top_bar_icon_notifications, null)

            Share ->
                topBarConfig?.shareArticleConfig?.iconAsset?.let { assetPack?.getDrawable(it) }
                    ?: assetPack?.getDrawable(type.name)
                    ?: resources.getDrawable(R.drawable.fallback_top_bar_icon_share, null)

            Downloads ->
                topBarConfig?.downloadsConfig?.iconAsset?.let { assetPack?.getDrawable(it) }
                    ?: assetPack?.getDrawable(type.name)
                    ?: resources.getDrawable(R.drawable.ic_top_bar_download, null)

            is Custom ->
                topBarConfig
                    ?.identifiedButtons
                    ?.find { it.id == type }
                    ?.let { assetPack?.getDrawable(it.iconAsset) }
                    ?: assetPack?.getDrawable(type.name)
            else -> assetPack?.getDrawable(type.name)
        }

    /**
     * Every branch may yield null (no config, no color group), and the trailing elvis turns that
     * into Color.WHITE.
     */
    fun buttonTint(
        context: Context,
        selectedToggleButtons: Map<TopBarButtonId, Boolean>,
        isSignedIn: Boolean,
        type: TopBarButtonId
    ): Int =
        when (type) {
            Settings -> {
                val settingsConfig = topBarConfig?.settingsConfig
                // Signed-in users get signedInColor when set, otherwise the general colorGroup;
                // signed-out users only ever get colorGroup.
                val colorGroup = if (isSignedIn) {
                    settingsConfig?.signedInColor ?: settingsConfig?.colorGroup
                } else {
                    settingsConfig?.colorGroup
                }
                colorGroup?.colorForCurrentTheme(context)
            }
            Search -> topBarConfig?.searchConfig?.colorGroup?.colorForCurrentTheme(context)
            Notifications -> topBarConfig?.notificationsConfig?.colorGroup?.colorForCurrentTheme(context)
            Share -> topBarConfig?.shareArticleConfig?.colorGroup?.colorForCurrentTheme(context)
            Bookmark -> {
                // A button missing from the map counts as unselected.
                val isSelectedOrAutoAdded =
                    selectedToggleButtons[type]
                        ?: false
                if (isSelectedOrAutoAdded) {
                    topBarConfig?.bookmarkConfig?.selected?.colorGroup?.colorForCurrentTheme(context)
                } else {
                    topBarConfig?.bookmarkConfig?.unselected?.colorGroup?.colorForCurrentTheme(context)
                }
            }
            Downloads -> topBarConfig?.downloadsConfig?.colorGroup?.colorForCurrentTheme(context)
            is Custom -> topBarConfig
                ?.identifiedButtons
                ?.find { it.id == type }
                ?.colorGroup
                ?.colorForCurrentTheme(context)
        } ?: Color.WHITE

    /**
     * Only Bookmark reacts to isSelected. With a bookmarkConfig, each state falls back to its own
     * bundled filled or outline icon. Without one, isSelected is ignored and only the asset named
     * by type.name is tried.
     */
    fun toggleButtonDrawable(type: TopBarButtonId, isSelected: Boolean) =
        when (type) {
            Bookmark ->
                topBarConfig?.bookmarkConfig?.let {
                    if (isSelected) {
                        assetPack?.getDrawable(it.selected.iconAsset)
                            ?: resources.getDrawable(R.drawable.fallback_top_bar_icon_bookmark_filled, null)
                    } else {
                        assetPack?.getDrawable(it.unselected.iconAsset)
                            ?: resources.getDrawable(R.drawable.fallback_top_bar_icon_bookmark, null)
                    }
                } ?: assetPack?.getDrawable(type.name)
            else -> assetPack?.getDrawable(type.name)
        }

    /**
     * Bookmark titles depend on the toggle state, where only an explicit true picks the remove
     * wording. The other fixed buttons read localized strings, Custom reads its configured title,
     * and orEmpty turns a missing Custom title into an empty string.
     */
    fun buttonTitle(
        type: TopBarButtonId,
        selectedToggleButtons: Map<TopBarButtonId, Boolean>,
    ): String {
        return when (type) {
            Bookmark -> {
                val title =
                    if (selectedToggleButtons[type] == true) {
                        "Remove bookmark"
                    } else {
                        "Add bookmark"
                    }
                title
            }
            Downloads -> resources.getString(R.string.ui_top_bar_button_downloads)
            Notifications -> resources.getString(R.string.ui_top_bar_button_notifications)
            Search -> resources.getString(R.string.ui_top_bar_button_search)
            Settings -> resources.getString(R.string.ui_top_bar_button_settings)
            Share -> resources.getString(R.string.ui_top_bar_button_share)
            is Custom -> {
                // find takes the first configured button whose id equals type, so later duplicates
                // are ignored.
                topBarConfig
                    ?.identifiedButtons
                    ?.find { it.id == type }
                    ?.title
            }

        }.orEmpty()
    }
}

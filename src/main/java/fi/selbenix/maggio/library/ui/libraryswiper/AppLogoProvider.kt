package fi.selbenix.maggio.library.ui.libraryswiper

import android.graphics.drawable.Drawable
import fi.selbenix.maggio.library.Provider
import fi.selbenix.maggio.library.assetpacks.AssetPack
import fi.selbenix.maggio.library.ui.config.TopBarConfig

/**
 * The app logo from the asset pack, for the places that show it: the tabbed top bar, the menu tab
 * navigator and the top bar with buttons (whose config may name its own logo asset). Each is read
 * again on every access, so a replaced asset pack is picked up; null when the pack has no logo.
 */
class AppLogoProvider(private val topBarConfig: TopBarConfig? = null) {
    private val assetPack: AssetPack?
        get() = Provider.static.assetPackProvider.assetPack

    val appLogoDrawable: Drawable?
        get() = assetPack?.getDrawable(APP_LOGO_ASSET)

    val appLogoDrawableForTopBarWithButtons: Drawable?
        get() = topBarConfig?.logoAsset?.takeIf { it.isNotEmpty() }?.let { assetPack?.getDrawable(it) }
            ?: appLogoDrawable

    fun getAppLogoDrawableForMenuTabNavigator(): Drawable? =
        assetPack?.getDrawable(MENU_TAB_NAVIGATOR_APP_LOGO_ASSET) ?: appLogoDrawable

    private companion object {
        const val APP_LOGO_ASSET = "app-logo.png"
        const val MENU_TAB_NAVIGATOR_APP_LOGO_ASSET = "app-logo-menu.png"
    }
}

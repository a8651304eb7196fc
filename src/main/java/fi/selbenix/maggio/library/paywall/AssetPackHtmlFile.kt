/*
 * Names the HTML pages an asset pack supplies: fixed pages as singletons, or any file by name.
 */
package fi.selbenix.maggio.library.paywall

sealed class AssetPackHtmlFile {
    data class File(val filename: String, val urlFragment: String? = null) : AssetPackHtmlFile()

    data object MeteredArticleOverlay : AssetPackHtmlFile()
    data object PaywallOverlay : AssetPackHtmlFile()
    data object PaywallScreen : AssetPackHtmlFile()
    data object Register : AssetPackHtmlFile()
    data object SignInScreen : AssetPackHtmlFile()
}

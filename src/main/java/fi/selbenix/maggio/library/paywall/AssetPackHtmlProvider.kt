/*
 * Finds HTML pages inside the current asset pack and gives a page's directory relative to the
 * pack's assets root. Each page type maps to a fixed filename or to a name the caller passes.
 * Every lookup reads the pack again from the source, so results follow pack changes; null means
 * there is no pack or no such file. On construction and on each pack emission, it copies the
 * supplied mraid.js into the assets directory.
 */
package fi.selbenix.maggio.library.paywall

import fi.selbenix.common.Helpers
import fi.selbenix.common.rx.ignoreDisposable
import fi.selbenix.common.rx.subscribeBy
import fi.selbenix.maggio.library.assetpacks.AssetPack
import fi.selbenix.maggio.library.assetpacks.AssetPackSource
import java.io.File

class AssetPackHtmlProvider(
    private val assetPackSource: AssetPackSource,
    private val mraidFileProvider: () -> File?
) {
    private val assetPack: AssetPack? get() = assetPackSource.getAssetPack()

    /**
     * Does nothing when there is no pack or no mraid source, and never overwrites a copy that
     * already exists.
     */
    private fun ensureMraidExists() {
        val assetsDir = assetPack?.assetsDir ?: return
        val mraid = mraidFileProvider()
        if (mraid != null) {
            val copiedMraid = File(assetsDir, "mraid.js")
            if (!copiedMraid.exists()) {
                Helpers.copyFile(mraid, copiedMraid)
            }
        }
    }

    init {
        ensureMraidExists()

        assetPackSource
            .getAssetPackObservable()
            .subscribeBy {
                ensureMraidExists()
            }
            .ignoreDisposable()
    }

    private fun getMeteredArticleOverlayFile(): File? {
        return assetPack?.getFile("paymeter-overlay.html")
    }

    private fun getPaywallOverlayFile(): File? {
        return assetPack?.getFile("paywall-overlay.html")
    }

    private fun getPaywallScreenFile(): File? {
        return assetPack?.getFile("paywall.html")
    }

    private fun getRegisterFile(): File? {
        return assetPack?.getFile("register.html")
    }

    private fun getSignInScreenFile(): File? {
        return assetPack?.getFile("sign-in.html")
    }

    private fun htmlFile(name: String): File? {
        return assetPack?.getFile(name)
    }

    /**
     * The when is exhaustive over the sealed type, so adding a page type forces a new branch here.
     */
    fun file(htmlFileType: AssetPackHtmlFile): File? {
        return when (htmlFileType) {
            is AssetPackHtmlFile.File -> htmlFile(htmlFileType.filename)
            AssetPackHtmlFile.MeteredArticleOverlay -> getMeteredArticleOverlayFile()
            AssetPackHtmlFile.PaywallOverlay -> getPaywallOverlayFile()
            AssetPackHtmlFile.PaywallScreen -> getPaywallScreenFile()
            AssetPackHtmlFile.Register -> getRegisterFile()
            AssetPackHtmlFile.SignInScreen -> getSignInScreenFile()
        }
    }

    val hasAssetPack: Boolean
        get() = assetPack != null

    /**
     * Returns null when there is no pack or the page's file or parent cannot be resolved. For an
     * existing assets dir /a/pack and page /a/pack/sub/x.html, the result is sub/. A parent
     * outside the assets dir is returned as its full URI, because URI.relativize leaves it
     * unchanged.
     */
    fun relativeAssetParent(htmlFileType: AssetPackHtmlFile): String? {
        val assets = assetPack?.assetsDir ?: return null

        val assetDir = File(assets)
        val parentFile = file(htmlFileType)
        val parentDir = parentFile?.parent ?: return null
        return assetDir.toURI().relativize(File(parentDir).toURI()).toString()
    }
}

package fi.selbenix.maggio.library.articleassets

import fi.selbenix.common.rx.valueOrNull
import fi.selbenix.maggio.library.Provider
import java.io.File

/** Looks up article assets from the article assets manager,
 * falling back to the app's assets directory */
class ArticleAssetAccess(private val assetsDir: () -> String?) {
    private suspend fun articleAsset(localName: String): File? {
        val articleAssetManager = Provider.asyncOptionalSingle { it.articleAssetsManager }.valueOrNull()?.value
        return articleAssetManager?.assetFile(localName)
    }

    suspend fun asset(localName: String): File? {
        // The article assets manager wins. The assets directory is tried only when there is no
        // manager or no file; a null directory or missing file gives null.
        articleAsset(localName)?.let { return it }

        assetsDir()?.let {
            val file = File(it, localName)
            if (file.exists()) return file
        }

        return null
    }
}

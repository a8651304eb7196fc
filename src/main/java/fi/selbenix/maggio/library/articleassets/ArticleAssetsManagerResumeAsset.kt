/*
 * Resumes one interrupted asset download. The asset's resume file is renamed to its temp file,
 * downloadFile runs with that temp file, and the result is moved to the asset's final file.
 */
package fi.selbenix.maggio.library.articleassets

import fi.selbenix.common.Log
import java.io.IOException
import java.nio.file.Files
import java.nio.file.StandardCopyOption

internal suspend fun ArticleAssetsManager.resumeAsset(asset: ArticleAsset, successfullyResumed: MutableList<ArticleAsset>) {
    // If there is no resume file, or the temp file's directory cannot be made, the call returns
    // without logging and without adding to the list.
    val assetResumeFile = resumeFile(asset)?.takeIf { it.exists() } ?: return
    val assetTempFile = tempFile(asset)?.takeIf { ensureDirForFile(it) } ?: return
    if (assetResumeFile.renameTo(assetTempFile)) {
        downloadFile(asset, assetTempFile)
        try {
            assetFile(asset)?.takeIf { ensureDirForFile(it) }?.let {
                // REPLACE_EXISTING lets the resumed result overwrite an asset file already at the
                // target.
                Files.move(assetTempFile.toPath(), it.toPath(), StandardCopyOption.REPLACE_EXISTING)
            } ?: throw IOException("Could not create asset file")
        } catch (ex: Exception) {
            Log.error(ex)
        }
        successfullyResumed.add(asset)
    } else {
        Log.error { "Could not move resume file" }
    }
}

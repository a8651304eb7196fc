/*
 * Turns an asset pack hash into a pack on disk, hands it to the asset pack source and reports
 * success as a Single<Boolean>. Each non-blank hash maps to one stored Single built from an
 * AssetPackRequest callback. A pack that passes the directory check is injected, and a successful
 * result also triggers cleanup of other packs.
 */
package fi.selbenix.maggio.library.assetpacks

import android.content.Context
import fi.selbenix.common.Helpers
import fi.selbenix.common.richiefetch.Fetch
import fi.selbenix.common.rx.onSuccessIfNotDisposed
import fi.selbenix.common.utils.RichieErrorReporting
import fi.selbenix.rxjava.Single
import java.io.File

/**
 * Downloads asset packs and injects them into the asset pack source.
 */

internal class AssetPackDownloader(
    private val context: Context,
    private val fetch: Fetch,
    private val assetPackSource: AssetPackSource
) {
    fun downloadAssetPack(assetPackHash: String?): Single<Boolean> {
        if (assetPackHash == null) {
            assetPackSource.injectAssetPack(AssetPack.noAssetPack())
            return Single.just(true)
        }

        // Null and blank hashes both mean no pack. An empty pack is injected and true is returned
        // without any request.
        val normalizedHash = assetPackHash.ifBlank { null }
        if (normalizedHash == null) {
            assetPackSource.injectAssetPack(AssetPack.noAssetPack())
            return Single.just(true)
        }

        // Callers with the same hash get the same stored Single. Only a false result removes it,
        // so a failed pack is requested again on the next call while a successful one stays
        // stored.
        return requests.getOrPut(normalizedHash) {
            performAssetPackRequest(
                AssetPackRequest(
                    normalizedHash,
                    assetPackRootFolder(context).absolutePath,
                    fetch,
                    Helpers.getDisplayDpiScale(context),
                    context.resources.displayMetrics
                ),
                normalizedHash
            ).cache().doOnSuccess {
                if (!it) {
                    requests.remove(normalizedHash)
                }
            }
        }
    }

    private fun performAssetPackRequest(assetPackRequest: AssetPackRequest, hash: String): Single<Boolean> {
        return Single.create<Boolean> { emitter ->
            assetPackRequest.requestAssetPack { pack, success ->
                var success = success
                // The check and injection run only when the request reports success with a pack. A
                // pack that fails the check turns the result false, so no cleanup follows.
                if (pack != null && success) {
                    // Only sanity check when a pack was returned
                    success = sanityCheckAssetPack(hash, pack)
                    if (success) {
                        assetPackSource.injectAssetPack(pack)
                    }
                }

                // On success, clear out other asset packs
                if (success) {
                    oldAssetPackCleaner.cleanOtherAssetPacks(pack)
                }

                emitter.onSuccessIfNotDisposed(success)
            }
        }
    }

    private fun sanityCheckAssetPack(hash: String, pack: AssetPack): Boolean {
        val assetsDirFile = pack.assetsDirFile
        val assetsDirExists = assetsDirFile.exists()
        // listFiles gives null when the path is not a readable directory, so -1 marks that case in
        // the report. The pack passes only if it has at least one entry.
        val assetsDirCount = assetsDirFile.listFiles()?.size ?: -1
        if (assetsDirExists && assetsDirCount >= 1) {
            return true
        }
        RichieErrorReporting.sendErrorReport("Invalid asset pack received", "Extra info", mapOf(
            "URL" to hash,
            "Asset pack dir" to pack.assetsDir,
            "Directory exists" to assetsDirExists,
            "Files in directory" to assetsDirCount
        ))
        return false
    }

    private val oldAssetPackCleaner = OldAssetPackCleaner()
    private val requests = mutableMapOf<String, Single<Boolean>>()

    companion object {
        @JvmStatic
        fun assetPackRootFolder(context: Context): File {
            return File(context.filesDir, "MaggioAssets")
        }

        /** Where packs were kept before: the cache directory, which the system may clear. */
        @JvmStatic
        fun oldAssetPackRootFolder(context: Context): File = File(context.cacheDir, "MaggioAssets")
    }
}

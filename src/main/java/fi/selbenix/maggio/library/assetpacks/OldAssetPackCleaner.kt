/*
 * Deletes every entry beside the current asset pack's directory except that directory and its
 * paired manifest file, working on the file-system executor.
 */
package fi.selbenix.maggio.library.assetpacks

import fi.selbenix.common.ExecutorPool
import fi.selbenix.common.Helpers
import fi.selbenix.common.Log
import java.io.File
import java.util.concurrent.Executor

class OldAssetPackCleaner {
    private val fsExecutor: Executor = ExecutorPool.fsExecutor

    fun cleanOtherAssetPacks(currentAssetPack: AssetPack?) {
        if (currentAssetPack == null) {
            return
        }
        val currentPackDirName = currentAssetPack.assetsDir
        if(currentPackDirName == null) return

        fsExecutor.execute {
            try {
                val currentPackDir = File(currentPackDirName)
                val baseName = currentPackDir.name
                // If the parent directory cannot be listed, nothing is deleted.
                val rootDir = currentPackDir.parentFile?.listFiles() ?: return@execute
                rootDir.forEach { file ->
                    if(file.isDirectory) {
                        if(file.name != baseName) Helpers.deleteDirectory(file)
                    } else {
                        // A file is kept only when its name plus "-assets" equals the pack
                        // directory name, so for a directory abc-assets only the file abc
                        // survives.
                        if(file.name + "-assets" != baseName) file.delete()
                    }
                }
            } catch (e: Exception) {
                // Failures are only logged, and any deletions already made stay in place.
                Log.error("Unable to clean old asset packs: $e")
            }
        }
    }
}

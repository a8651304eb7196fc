/*
 * Moves asset pack data from an old root folder to the current one on the file-system executor.
 * The returned promise resolves when the move ends or when there is nothing to move.
 */
package fi.selbenix.maggio.library.assetpacks

import android.content.Context
import fi.selbenix.common.ExecutorPool
import fi.selbenix.common.Helpers
import nl.komponents.kovenant.Promise
import nl.komponents.kovenant.deferred

fun migrateAssetPackDataIfNeeded(context: Context): Promise<Unit, Exception> {
    val promise = deferred<Unit, Exception>()
    ExecutorPool.fsExecutor.execute {
        val oldAssetPackFolder = AssetPackDownloader.oldAssetPackRootFolder(context)

        // A missing old folder means there is nothing to migrate, so repeated calls after a move
        // do nothing.
        if (!oldAssetPackFolder.exists()) {
            promise.resolve(Unit)
            return@execute
        }

        val newAssetPackFolder = AssetPackDownloader.assetPackRootFolder(context)

        // Fall back to copy and delete when a plain rename is not possible.
        if (!oldAssetPackFolder.renameTo(newAssetPackFolder)) {
            // The copy must come before the delete, or the data would be lost.
            Helpers.copyDirectory(oldAssetPackFolder, newAssetPackFolder)
            Helpers.deleteDirectory(oldAssetPackFolder)
        }
        promise.resolve(Unit)
    }
    return promise.promise
}

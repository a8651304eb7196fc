package fi.selbenix.editions.internal.io

import android.content.Context
import fi.selbenix.common.Log
import fi.selbenix.common.StorageOption
import fi.selbenix.editions.Edition
import fi.selbenix.editions.EditionProvider
import fi.selbenix.editions.internal.util.DataStorage
import java.io.File
import java.util.Date
import java.util.UUID
import java.util.concurrent.Executor

/**
 * Knows the editions that have a folder in the issues folder (one per issue, named by its uuid),
 * with their catalog data. [onDiskEditions] is read and replaced on the main thread; [refresh]
 * scans the folder on the file system executor.
 */
class OnDiskEditionsProvider(
    private val context: Context,
    private val mainThreadExecutor: Executor,
    private val fsBackgroundExecutor: Executor,
    private val storageLocation: StorageOption,
    private val editionProvider: EditionProvider,
) {
    /**
     * An issue folder and its edition. The folder holds the marker file once the download is
     * complete and the issue can be prepared for reading; its time is the download date.
     */
    class OnDiskData(
        val edition: Edition,
        val folder: File,
    ) {
        val isReadyToBePreparedForPresentation: Boolean
            get() = File(folder, READY_FILE_NAME).exists()

        val downloadDate: Date?
            get() = File(folder, READY_FILE_NAME).takeIf { it.exists() }?.let { Date(it.lastModified()) }
    }

    var onDiskEditions: Map<UUID, OnDiskData> = emptyMap()
        private set

    /**
     * Rereads the issues folder; the editions that the catalog doesn't know are left out.
     * [onRefreshed] runs on the main thread once [onDiskEditions] holds the result.
     */
    fun refresh(onRefreshed: () -> Unit = {}) {
        fsBackgroundExecutor.execute {
            val folders = DataStorage.issuesCacheDir(context, storageLocation)
                ?.listFiles()
                ?.filter { it.isDirectory }
                ?.mapNotNull { folder -> uuidOrNull(folder.name)?.let { it to folder } }
                .orEmpty()
            mainThreadExecutor.execute { lookUpEditions(folders, onRefreshed) }
        }
    }

    private fun lookUpEditions(folders: List<Pair<UUID, File>>, onRefreshed: () -> Unit) {
        val found = mutableMapOf<UUID, OnDiskData>()
        var remaining = folders.size
        if (remaining == 0) {
            onDiskEditions = found
            onRefreshed()
            return
        }
        for ((uuid, folder) in folders) {
            editionProvider.edition(uuid) { edition ->
                if (edition != null) found[uuid] = OnDiskData(edition, folder)
                remaining--
                if (remaining == 0) {
                    onDiskEditions = found
                    onRefreshed()
                }
            }
        }
    }

    private fun uuidOrNull(name: String): UUID? =
        try {
            UUID.fromString(name)
        } catch (e: IllegalArgumentException) {
            Log.debug("Not an issue folder: $name")
            null
        }

    private companion object {
        /** The marker that LibraryIssue writes into an issue folder whose download is complete. */
        const val READY_FILE_NAME = "readyToBePreparedForPresentation"
    }
}

package fi.selbenix.editions.internal.util

import android.content.Context
import fi.selbenix.common.Log
import fi.selbenix.common.StorageOption
import java.io.File

/**
 * Where the editions keep their files: INTERNAL is the app's files dir, EXTERNAL the SD card's
 * files dir. The folder getters create the folder and give null when it can't be had.
 */
object DataStorage {
    private fun storageDir(context: Context, storageOption: StorageOption): File? = when (storageOption) {
        StorageOption.INTERNAL -> context.filesDir
        StorageOption.EXTERNAL -> StorageOption.sdCardFilesDir(context)
    }

    @JvmStatic
    fun catalogDatabaseDir(context: Context, storageOption: StorageOption): File? =
        folder(context, storageOption, DataStorageKt.EDITION_CATALOG_DB_FOLDER_NAME)

    @JvmStatic
    fun editionsCoverCacheDir(context: Context, storageOption: StorageOption): File? =
        folder(context, storageOption, DataStorageKt.EDITIONS_COVER_CACHE)

    /** Holds one folder per downloaded issue, named by the issue's uuid. */
    @JvmStatic
    fun issuesCacheDir(context: Context, storageOption: StorageOption): File? =
        folder(context, storageOption, DataStorageKt.ISSUES_DIR_NAME)

    /** Where reader mode downloads the issues' reflow sidecars before installing them. */
    @JvmStatic
    fun reflowDir(context: Context, storageOption: StorageOption): File? =
        folder(context, storageOption, DataStorageKt.REFLOW_DIR_NAME)

    @JvmStatic
    fun issuesJsonFile(context: Context, storageOption: StorageOption): File? =
        storageDir(context, storageOption)?.let { File(it, "issues.json") }

    private fun folder(context: Context, storageOption: StorageOption, name: String): File? {
        val dir = File(storageDir(context, storageOption) ?: return null, name)
        if (!dir.exists() && !dir.mkdirs()) {
            Log.error { "Could not create folder ${dir.absolutePath}" }
            return null
        }
        return dir
    }
}

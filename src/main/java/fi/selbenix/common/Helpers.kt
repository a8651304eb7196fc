/*
 * Empties a directory while keeping the directory itself. It deletes each direct child, recursing
 * into subfolders, and logs a failure on one entry while continuing with the rest.
 */
package fi.selbenix.common

import java.io.File

class HelpersKt {
    companion object {
        fun deleteDirectoryContents(folder: File) {
            if (!folder.exists() || !folder.isDirectory) {
                return
            }
            // listFiles returns null on an I/O error, and then nothing is deleted.
            folder.listFiles()?.forEach { file ->
                try {
                    if (file.isDirectory) {
                        file.deleteRecursively()
                    } else {
                        file.delete()
                    }
                    Log.verbose("Deleted contents of ${file.name}")
                } catch (e: Exception) {
                    Log.warn("Failed to delete contents of ${file.name}", e)
                }
            }
        }
    }
}

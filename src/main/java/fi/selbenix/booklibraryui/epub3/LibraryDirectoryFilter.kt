/*
 * Selects the single-character subdirectories that hold book files when loadLibrary scans the
 * library.
 */
package fi.selbenix.booklibraryui.epub3

import fi.selbenix.common.Log
import java.io.File
import java.io.FileFilter

internal class LibraryDirectoryFilter : FileFilter {

    override fun accept(pathname: File): Boolean {
        return when {
            !pathname.isDirectory -> {
                false
            }
            // Other directories are rejected and logged at debug level.
            pathname.name.length != 1 -> {
                Log.debug { "Unknown file in library directory: ${pathname.name}" }
                false
            }
            else -> true
        }
    }
}

/*
 * Makes sure a directory exists, creating any missing parents; true when it does.
 */
package fi.selbenix.common.urldownload

import java.io.File

fun ensureDirExists(file: File): Boolean {
    // An existing plain file at this path also gives true.
    return file.exists() || file.mkdirs()
}

/*
 * Pairs a cover image URL with its local file and its size.
 */
package fi.selbenix.booklibraryui.audiobooks

import fi.selbenix.common.IntSize
import java.io.File
import java.net.URL

data class CoverImageFile(val url: URL, val file: File, val size: IntSize)

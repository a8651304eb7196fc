/*
 * Per-book EPUB 3 display settings, serializable with both kotlinx.serialization and Java
 * serialization.
 */
package fi.selbenix.booklibraryui.epub3

import kotlinx.serialization.Serializable

@Serializable
data class Epub3BookSettings(
    val disableSpreads: Boolean = false
) : java.io.Serializable

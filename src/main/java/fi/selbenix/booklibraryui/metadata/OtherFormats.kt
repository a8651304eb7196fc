/*
 * Holds optional guids for a book's alternative formats, serialized by kotlinx under snake_case
 * names and also Java-serializable; each has-flag is simply a non-null check on its id.
 */
package fi.selbenix.booklibraryui.metadata

import fi.selbenix.common.Guid
import java.io.Serializable
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable as KSerializable

@KSerializable
data class OtherFormats(
    @SerialName("audiobook_id")
    val audiobookId: Guid?,
    @SerialName("epaper_id")
    val epaperId: Guid?,
    @SerialName("epub_id")
    val epubId: Guid?,
    @SerialName("epub3_id")
    val epub3Id: Guid?
) : Serializable {
    val hasAudiobook: Boolean
        get() = audiobookId != null

    val hasEpaper: Boolean
        get() = epaperId != null

    val hasEpub: Boolean
        get() = epubId != null

    val hasEpub3: Boolean
        get() = epub3Id != null

    /**
     * False only when all four format ids are null.
     */
    val hasOtherFormats: Boolean
        get() = hasAudiobook || hasEpaper || hasEpub || hasEpub3
}

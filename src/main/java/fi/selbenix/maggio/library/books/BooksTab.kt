package fi.selbenix.maggio.library.books

import com.google.gson.annotations.SerializedName
import fi.selbenix.common.Guid
import java.io.Serializable

/**
 * A books tab.
 *
 * @param type Tab type. One of [Type].
 * @param contentName Human readable name.
 * @param contentUrl Content URL.
 * @param _contentId Raw content identifier, exposed through [contentId].
 */
internal data class BooksTab(
    @SerializedName("type")
    val type: Type,

    @SerializedName("content_name")
    val contentName: String?,

    @SerializedName("content_url")
    val contentUrl: String?,

    @SerializedName("content_id")
    private val _contentId: String?,
) : Serializable {

    /**
     * Tab content id as a [Guid], or null when no content id is set.
     */
    val contentId: Guid?
        get() = _contentId?.let { Guid.newGuid(it) }

    /**
     * Tab type.
     */
    enum class Type {
        /**
         * Gson matches these lowercase JSON strings, not the constant names. Renaming a constant
         * keeps parsing intact, but changing a string breaks existing data.
         */
        @SerializedName("composition")
        Composition,

        @SerializedName("user_library")
        UserLibrary,

        @SerializedName("browse")
        Browse,

        @SerializedName("podcast_series")
        PodcastSeries,
    }
}

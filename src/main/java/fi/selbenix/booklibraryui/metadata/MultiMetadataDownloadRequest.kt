/*
 * Request body listing book guids, serialized under the key book_guids by both Gson and
 * kotlinx.serialization.
 */
package fi.selbenix.booklibraryui.metadata

import com.google.gson.annotations.SerializedName
import fi.selbenix.common.Guid
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class MultiMetadataDownloadRequest(
    @SerializedName("book_guids")
    @SerialName("book_guids")
    val guids: Collection<Guid>
)

/*
 * Identifies content on the server by UUID and media type, and Gson reads and writes mediaType
 * under the JSON key "type".
 */
package fi.selbenix.booklibraryui.position

import com.google.gson.annotations.SerializedName
import java.util.UUID

data class ServerContentId(
    @SerializedName("id")
    val id: UUID,
    @SerializedName("type")
    val mediaType: MediaType
)

/*
 * Upload payload in which Gson maps deviceKey and userKey to snake_case keys and contentId to
 * "content_key", while position keeps its field name as its key.
 */
package fi.selbenix.booklibraryui.position

import com.google.gson.annotations.SerializedName

data class UploadablePosition(
    @SerializedName("device_key")
    val deviceKey: String,
    @SerializedName("content_key")
    val contentId: ServerContentId,
    val position: Position,
    @SerializedName("user_key")
    val userKey: String
)

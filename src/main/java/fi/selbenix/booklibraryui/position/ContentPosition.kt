/*
 * Gson model of one device's saved position for server content, with the JSON keys content_key,
 * device_key and device_name.
 */
package fi.selbenix.booklibraryui.position

import com.google.gson.annotations.SerializedName
import java.util.Date

data class ContentPosition(
    @SerializedName("content_key") val serverContentId: ServerContentId,
    @SerializedName("device_key") val deviceKey: String,
    @SerializedName("device_name") val deviceName: String,
    val position: Position,
    val time: Date,
)

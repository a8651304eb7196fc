/*
 * Gson model mapping a response's JSON url key to a URL.
 */
package fi.selbenix.booklibraryui.audiobooks

import com.google.gson.annotations.SerializedName
import java.net.URL

data class PlaybackUrlResponse(
    @SerializedName("url")
    val url: URL,
)

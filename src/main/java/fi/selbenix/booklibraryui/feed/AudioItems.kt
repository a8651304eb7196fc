/*
 * Holds a nullable list of audio items that can go through Gson, kotlinx.serialization or Java
 * serialization.
 */
package fi.selbenix.booklibraryui.feed

import com.google.gson.annotations.SerializedName
import kotlinx.serialization.Serializable

@Serializable
data class AudioItems(
    @SerializedName("items")
    val items: List<AudioItem>?,
) : java.io.Serializable

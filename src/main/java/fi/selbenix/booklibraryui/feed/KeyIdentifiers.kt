/*
 * Holds the AUDIO key identifier, with names mapped for both Gson and kotlinx serialization.
 */
package fi.selbenix.booklibraryui.feed

import com.google.gson.annotations.SerializedName
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class KeyIdentifiers(
    @SerializedName("AUDIO")
    @SerialName("AUDIO")
    val audio: String?
) : java.io.Serializable

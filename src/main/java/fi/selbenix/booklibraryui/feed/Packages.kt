/*
 * Holds two optional audio assets under the same keys for both Gson and kotlinx.serialization, and
 * picks one of them through asset.
 */
package fi.selbenix.booklibraryui.feed

import com.google.gson.annotations.SerializedName
import java.io.Serializable
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable as KSerializable

@KSerializable
data class Packages(
        @SerialName("richie-multi-1")
        @SerializedName("richie-multi-1")
        val drmAsset: AudioAsset?,
        @SerialName("richie-clear-1")
        @SerializedName("richie-clear-1")
        val clearAsset: AudioAsset?
) : Serializable {
        /**
         * Prefers the DRM asset and is null only when both assets are null.
         */
        val asset get() = drmAsset ?: clearAsset
}

/*
 * Describes one audio asset from a feed. Paired annotations let both Gson and
 * kotlinx.serialization read it, and it is also java.io.Serializable. Raw wire values stay private
 * behind derived getters for format, duration and DRM.
 */
package fi.selbenix.booklibraryui.feed

import com.google.gson.annotations.SerializedName
import fi.selbenix.common.Guid
import fi.selbenix.common.GuidKotlinSerializer
import fi.selbenix.common.UrlSerializer
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import java.net.URL

private object AudioAssetUrlSerializer : KSerializer<URL> by UrlSerializer.INSTANCE

@Serializable
data class AudioAsset(
    @SerializedName("asset_id") @SerialName("asset_id") @Serializable(with = GuidKotlinSerializer::class) val assetId: Guid?,
    @SerializedName("key_ids") @SerialName("key_ids") val keyIds: KeyIdentifiers?,
    @SerializedName("url") @Serializable(with = AudioAssetUrlSerializer::class) val url: URL,
    @SerializedName("duration") @SerialName("duration") private val _duration: Double,
    @SerializedName("length") @SerialName("length") val byteLength: Long,
    @SerializedName("audio_format") @SerialName("audio_format") private val _audioFormat: Int?
) : java.io.Serializable {
    /**
     * A null index yields DASH. Any other index is used as the enum's position, so 0 picks the
     * first entry and an out-of-range index throws.
     */
    val audioFormat: AudioFormat
        get() = _audioFormat?.let { AudioFormat.entries[it] } ?: AudioFormat.DASH

    val audioKeyId: String?
        get() = keyIds?.audio

    /**
     * toInt truncates toward zero, so 12.9 becomes 12.
     */
    val duration: Int
        get() = _duration.toInt()

    /**
     * True whenever keyIds carries an audio key, whatever assetId holds.
     */
    val hasDrm: Boolean
        get() = audioKeyId != null
}

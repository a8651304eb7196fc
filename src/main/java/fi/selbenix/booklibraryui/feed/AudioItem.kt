/*
 * Models one audio track of the feed for both Gson and kotlinx.serialization, keeping the JSON
 * keys the same under each. Two private objects adapt shared serializers to nullable types for the
 * url and duration fields. The derived audioAsset property picks a playable asset from either the
 * packages or the plain MP3 link.
 */
package fi.selbenix.booklibraryui.feed

import com.google.gson.annotations.SerializedName
import fi.selbenix.common.Guid
import fi.selbenix.common.LenientIntSerializer
import fi.selbenix.common.OptionalUrlSerializer
import java.net.URL
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

/**
 * A named object is needed because the with argument takes a class, and the cast fits the shared
 * serializer to a nullable URL field.
 */
private object AudioItemUrlSerializer : KSerializer<URL?> by (OptionalUrlSerializer.INSTANCE as KSerializer<URL?>)
private object AudioItemDurationSerializer : KSerializer<Int?> by (LenientIntSerializer.INSTANCE as KSerializer<Int?>)

@Serializable
data class AudioItem(
    @SerializedName("title")
    val title: String?,
    @SerializedName("artist")
    val artist: String?,
    @SerializedName("length")
    val length: Long?,

    @SerializedName("duration")
    @Serializable(with = AudioItemDurationSerializer::class)
    val duration: Int?,

    @SerializedName("guid")
    val guid: Guid?,
    @SerializedName("composed_by")
    @SerialName("composed_by")
    val composedBy: String?,
    @SerializedName("lyrics_by")
    @SerialName("lyrics_by")
    val lyricsBy: String?,
    @SerializedName("arranged_by")
    @SerialName("arranged_by")
    val arrangedBy: String?,
    @SerializedName("url")
    @Serializable(with = AudioItemUrlSerializer::class)
    @SerialName("url")
    val mp3Url: URL?,
    @SerializedName("pkgs")
    @SerialName("pkgs")
    val packages: Packages?,
    // Not part of the serialized form.
    @Transient
    val coverUrl: URL? = null
) : java.io.Serializable {

    /**
     * The packaged asset wins. When packages or its asset is null, the code falls back to mp3Url,
     * and with neither present the result is null.
     */
    val audioAsset: AudioAsset?
        get() = packages?.asset
            ?: mp3Url?.let {
                // A missing duration becomes 0.0 and a missing length becomes 0. The format is
                // stored as the index of MP3 in AudioFormat.entries.
                AudioAsset(
                    assetId = null,
                    keyIds = null,
                    url = it,
                    _duration = duration?.toDouble() ?: 0.0,
                    byteLength = length ?: 0,
                    _audioFormat = AudioFormat.entries.indexOf(AudioFormat.MP3)
                )
            }
}

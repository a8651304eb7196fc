package fi.selbenix.booklibraryui.audiobooks

import com.google.gson.annotations.SerializedName
import fi.selbenix.booklibraryui.feed.AudioAsset
import fi.selbenix.common.Guid
import fi.selbenix.common.GuidSerializer
import fi.selbenix.common.OptionalUrlSerializer
import java.net.URL
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.KSerializer

/**
 * Both Gson and kotlinx annotations map the same JSON keys. A present "albumGuids", even empty,
 * overrides "albumGuid". Once albumGuids is read, the fallback set is stored and serialized back
 * under "albumGuids".
 */
@Serializable
data class Track(
    @Serializable(with = TrackGuidSerializer::class) val guid: Guid,
    val title: String?,
    val artist: String,
    val byteLength: Long,
    val duration: Int,
    val kind: Kind,
    val version: Int,
    @Serializable(with = TrackUrlSerializer::class)
    val coverImageUrl: URL?,
    @SerializedName("albumGuids")
    @SerialName("albumGuids")
    private var baseAlbumGuids: Set<@Serializable(with = TrackGuidSerializer::class) Guid>?,
    @Suppress("UNUSED")
    @SerializedName("albumGuid")
    @SerialName("albumGuid")
    @Serializable(with = TrackGuidSerializer::class)
    private val _albumGuid: Guid? = null,
    val audioAsset: AudioAsset
) {
    // Falls back to the single album guid and caches the result.
    val albumGuids: Set<Guid>
        get() = baseAlbumGuids ?: (if (_albumGuid != null) setOf(_albumGuid) else emptySet<Guid>()).also { baseAlbumGuids = it }
}

// The serialization plugin takes a Kotlin object here; the Java serializer is reached through INSTANCE.
private object TrackGuidSerializer : KSerializer<Guid> by GuidSerializer.INSTANCE

// The serialization plugin takes a Kotlin object here; the Java serializer is reached through INSTANCE.
private object TrackUrlSerializer : KSerializer<URL?> by (OptionalUrlSerializer.INSTANCE as KSerializer<URL?>)

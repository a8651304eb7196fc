package fi.selbenix.booklibraryui.audiobooks

import com.google.gson.annotations.SerializedName
import fi.selbenix.booklibraryui.feed.AudioAsset
import fi.selbenix.common.Guid
import fi.selbenix.common.GuidSerializer
import fi.selbenix.common.OptionalUrlSerializer
import java.net.URL
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Both Gson and kotlinx annotations map the same JSON keys. A present "albumGuids", even empty,
 * overrides "albumGuid". Once albumGuids is read, the fallback set is stored and serialized back
 * under "albumGuids".
 */
@Serializable
data class Track(
    @Serializable(with = GuidSerializer::class) val guid: Guid,
    val title: String?,
    val artist: String,
    val byteLength: Long,
    val duration: Int,
    val kind: Kind,
    val version: Int,
    @Serializable(with = OptionalUrlSerializer::class)
    val coverImageUrl: URL?,
    @SerializedName("albumGuids")
    @SerialName("albumGuids")
    private var baseAlbumGuids: Set<@Serializable(with = GuidSerializer::class) Guid>?,
    @Suppress("UNUSED")
    @SerializedName("albumGuid")
    @SerialName("albumGuid")
    @Serializable(with = GuidSerializer::class)
    private val _albumGuid: Guid? = null,
    val audioAsset: AudioAsset
) {
    // Falls back to the single album guid and caches the result.
    val albumGuids: Set<Guid>
        get() = baseAlbumGuids ?: (if (_albumGuid != null) setOf(_albumGuid) else emptySet<Guid>()).also { baseAlbumGuids = it }
}

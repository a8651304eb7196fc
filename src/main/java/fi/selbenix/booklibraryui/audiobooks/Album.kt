package fi.selbenix.booklibraryui.audiobooks

import fi.selbenix.common.Guid
import fi.selbenix.common.GuidSerializer
import fi.selbenix.common.OptionalUrlSerializer
import java.net.URL
import kotlinx.serialization.Serializable
import kotlinx.serialization.KSerializer

/**
 * Guid and URL need the custom serializers named here, and each track guid in the list uses the
 * same serializer.
 */
@Serializable
data class Album(
    @Serializable(with = AlbumGuidSerializer::class)
    val guid: Guid,
    val artist: String,
    val title: String,
    val kind: Kind,
    @Serializable(with = AlbumUrlSerializer::class)
    val coverImageUrl: URL?,
    val archiveVersion: Int?,
    val trackGuids: List<@Serializable(with = AlbumGuidSerializer::class) Guid>,
)

// The serialization plugin takes a Kotlin object here; the Java serializer is reached through INSTANCE.
private object AlbumGuidSerializer : KSerializer<Guid> by GuidSerializer.INSTANCE

// The serialization plugin takes a Kotlin object here; the Java serializer is reached through INSTANCE.
private object AlbumUrlSerializer : KSerializer<URL?> by (OptionalUrlSerializer.INSTANCE as KSerializer<URL?>)

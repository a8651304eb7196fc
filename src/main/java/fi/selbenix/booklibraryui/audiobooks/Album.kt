package fi.selbenix.booklibraryui.audiobooks

import fi.selbenix.common.Guid
import fi.selbenix.common.GuidSerializer
import fi.selbenix.common.OptionalUrlSerializer
import java.net.URL
import kotlinx.serialization.Serializable

/**
 * Guid and URL need the custom serializers named here, and each track guid in the list uses the
 * same serializer.
 */
@Serializable
data class Album(
    @Serializable(with = GuidSerializer::class)
    val guid: Guid,
    val artist: String,
    val title: String,
    val kind: Kind,
    @Serializable(with = OptionalUrlSerializer::class)
    val coverImageUrl: URL?,
    val archiveVersion: Int?,
    val trackGuids: List<@Serializable(with = GuidSerializer::class) Guid>,
)

package fi.selbenix.booklibraryui.epub3

import fi.selbenix.common.UrlSerializer
import kotlinx.serialization.Serializable
import java.net.URL
import kotlinx.serialization.KSerializer

/**
 * When iv or key is null, the archive is opened without the DRM archive opener.
 */
@Serializable
data class Epub3Metadata(
    @Serializable(with = Epub3UrlSerializer::class) val url: URL,
    val iv: String?,
    val key: String?
)

// The serialization plugin takes a Kotlin object here; the Java serializer is reached through INSTANCE.
private object Epub3UrlSerializer : KSerializer<URL> by UrlSerializer.INSTANCE

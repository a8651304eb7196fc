package fi.selbenix.booklibraryui.epub3

import fi.selbenix.common.UrlSerializer
import kotlinx.serialization.Serializable
import java.net.URL

/**
 * When iv or key is null, the archive is opened without the DRM archive opener.
 */
@Serializable
data class Epub3Metadata(
    @Serializable(with = UrlSerializer::class) val url: URL,
    val iv: String?,
    val key: String?
)

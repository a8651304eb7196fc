/*
 * Describes a book's extra metadata for kotlinx serialization, mapping hyphenated and underscored
 * keys onto Kotlin properties with @SerialName. The page count is encoded and decoded by
 * OptionalLenientIntSerializer, reached through the private delegating object above.
 */
package fi.selbenix.booklibraryui.metadata

import fi.selbenix.common.OptionalLenientIntSerializer
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import java.io.Serializable as JavaSerializable

// The plugin instantiates only Kotlin objects and classes, so the Java singleton is handed on through one.
@Suppress("UNCHECKED_CAST")
private object PageCountSerializer : KSerializer<Int?> by (OptionalLenientIntSerializer.INSTANCE as KSerializer<Int?>)

/**
 * Every property is nullable. The class also implements java.io.Serializable, so the same instance
 * works with both kotlinx and Java serialization.
 */
@Serializable
data class BookExtraMetadata(
    val category: String?,
    val language: String?,
    @SerialName("pagecount")
    @Serializable(with = PageCountSerializer::class)
    val pageCount: Int?,
    val description: String?,
    val translation: String?,
    @SerialName("audiobook-isbn")
    val audiobookIsbn: String?,
    @SerialName("published-year")
    val publishedYear: String?,
    @SerialName("audiobook-length")
    val audiobookLength: String?,
    @SerialName("audiobook-narrator")
    val audiobookNarrator: String?,
    @SerialName("is_podcast")
    val isPodcast: Boolean?,
    @SerialName("original-publication-date")
    val originalPublicationDate: String?
) : JavaSerializable

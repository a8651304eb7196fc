/*
 * Describes a named book list for kotlinx.serialization, with its books held as Guid references.
 */
package fi.selbenix.booklibraryui.feed

import fi.selbenix.common.Guid
import fi.selbenix.common.GuidKotlinSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class BookList(
    val name: String,
    @SerialName("display_name")
    val displayName: String?,
    val books: List<@Serializable(with = GuidKotlinSerializer::class) Guid>,
)

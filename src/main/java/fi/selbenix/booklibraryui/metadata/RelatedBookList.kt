/*
 * A named list of book Guids; each Guid in the JSON array is decoded through GuidKotlinSerializer,
 * and the class also implements Java serialization.
 */
package fi.selbenix.booklibraryui.metadata

import fi.selbenix.common.Guid
import fi.selbenix.common.GuidKotlinSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class RelatedBookList(
  @SerialName("display_name") val displayName: String,
  @SerialName("books") val books: List<@Serializable(with = GuidKotlinSerializer::class) Guid>
) : java.io.Serializable

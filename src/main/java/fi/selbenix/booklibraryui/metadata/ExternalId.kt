/*
 * Holds an identifier with its type string, mapped to JSON key identifier_type, and is also
 * Java-serializable.
 */
package fi.selbenix.booklibraryui.metadata

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ExternalId(
    @SerialName("identifier_type")
    val identifierType: String,
    val identifier: String
) : java.io.Serializable

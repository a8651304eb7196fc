/*
 * Kotlinx-serializable record pairing a composition name with its list of members.
 */
package fi.selbenix.booklibraryui.feed

import kotlinx.serialization.Serializable

@Serializable
public data class CompositionDescription(
    val name: String,
    val members: List<CompositionMember>,
)

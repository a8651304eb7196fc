/*
 * Kotlinx-serializable envelope nesting one composition model under its data field.
 */
package fi.selbenix.booklibraryui.feed

import kotlinx.serialization.Serializable

@Serializable
public data class CompositionFeed(
    val data: CompositionModel,
)

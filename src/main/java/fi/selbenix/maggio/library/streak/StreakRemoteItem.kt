/*
 * Pairs an id with JSON properties, which may be null.
 */
package fi.selbenix.maggio.library.streak

import kotlinx.serialization.json.JsonObject

public data class StreakRemoteItem(
	val id: String,
	val properties: JsonObject?,
)

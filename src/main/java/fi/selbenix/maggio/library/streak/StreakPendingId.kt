/*
 * Holds an id with its publisher id and the instant of its action.
 */
package fi.selbenix.maggio.library.streak

import java.time.Instant

public data class StreakPendingId(
	val id: String,
	val publisherId: String,
	val actionDate: Instant,
)

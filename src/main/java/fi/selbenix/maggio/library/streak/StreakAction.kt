package fi.selbenix.maggio.library.streak

import java.time.Instant

/** A local action that counts toward a streak and belongs to one publisher. */
data class StreakAction(
  val id: String,
  val publisherId: String,
  val itemDate: Instant,
  val actionDate: Instant,
)

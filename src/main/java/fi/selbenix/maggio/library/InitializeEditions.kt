package fi.selbenix.maggio.library

import fi.selbenix.maggio.library.editions.EditionsStandalone

// Initializes Editions and throws if initialization does not succeed.
@Throws(Exception::class)
internal suspend fun initializeEditions(
  editions: EditionsStandalone,
): Unit {
  val initializeSuccessful: Boolean = editions.initialize()
  // A false result is turned into an exception; callers never see false.
  if (!initializeSuccessful) throw Exception("Unable to initialize Editions")
}

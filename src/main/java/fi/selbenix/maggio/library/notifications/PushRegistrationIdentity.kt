package fi.selbenix.maggio.library.notifications

/**
 * Represents an individual user's push notification registration.
 *
 * @property externalUserId External user ID.
 * @property authorizationToken Authorization token for the user.
 */
internal data class PushRegistrationIdentity(
    val externalUserId: String,
    val authorizationToken: String,
)

package fi.selbenix.maggio.library.streak

/**
 * An error indicating what might've gone wrong in a reading streak backend API call.
 *
 * A backend may indicate all errors that could be thrown by [IOException]
 * (e.g. connection flakiness, anything that can cause a timeout) with [Other],
 * to be handled in an appropriate manner within the Streak API.
 */
public sealed interface StreakBackendError {
    /**
     * An authorization token is required but was not supplied.
     */
    public data object AuthenticationRequired : StreakBackendError

    /**
     * The entity required can't be found.
     */
    public data object NotFound : StreakBackendError

    /**
     * The request or some of its parts are not accepted by the backend.
     *
     * @property cause Optional additional information from the backend.
     */
    public data class Rejected(public val cause: Throwable?) : StreakBackendError

    /**
     * Some other error.
     *
     * @property cause Optional additional information from the backend.
     */
    public data class Other(public val cause: Throwable?) : StreakBackendError
}

/*
 * Wraps a backend call's outcome: either a value or a StreakBackendError.
 */
package fi.selbenix.maggio.library.streak

sealed interface StreakBackendResult<out T> {
    data class Success<T>(val value: T) : StreakBackendResult<T>
    data class Failure(val error: StreakBackendError) : StreakBackendResult<Nothing>
}

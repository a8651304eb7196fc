/*
 * Closed set of app states; only RecoverableError carries data, its string error code.
 */
package fi.selbenix.maggio.library

internal sealed interface AppState {
    data object Uninitialized : AppState
    data object Waiting : AppState
    data object Ok : AppState
    data object SdCardMissing : AppState
    data class RecoverableError(val errorCode: String) : AppState
}

/*
 * Player errors come in two sealed kinds, General and Entitlements, each carrying an exception
 * message.
 */
package fi.selbenix.booklibraryui.audiobooks

sealed interface AudiobookPlayerError {
    val exceptionMessage: String

    data class General(
        override val exceptionMessage: String
    ) : AudiobookPlayerError

    data class Entitlements(
        override val exceptionMessage: String
    ) : AudiobookPlayerError
}

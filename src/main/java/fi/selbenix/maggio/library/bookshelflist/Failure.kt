/*
 * Describes why a list operation failed. Each subtype carries the Operation that failed and, where
 * it has one, a message built from an HTTP status or from the underlying throwable. Since a
 * failure is a Throwable, it can be thrown, and Event.ServiceFailure can also carry it.
 */
package fi.selbenix.maggio.library.bookshelflist

import java.util.UUID

sealed class Failure(val operation: Operation) : Throwable() {
    /** The id of the operation that failed, when it has one. */
    var operationId: UUID? = null
        /**
         * Only code in the same module can assign the id, so code outside it can only read it.
         */
        internal set

    /** The list or item is not on the server (HTTP 404). */
    fun isNotFound(): Boolean = this is BadStatus && status == 404

    class BadStatus(operation: Operation, val status: Int) : Failure(operation) {
        override val message: String = "Http: $status"
    }

    class BadData(operation: Operation, val exception: Throwable) : Failure(operation) {
        /**
         * Uses the localized message, then the plain message, then a fixed text when both are
         * null.
         */
        override val message: String =
                exception.localizedMessage ?: exception.message ?: "Bad Data: Unknown error"
    }

    class NetworkError(operation: Operation, e: Throwable) : Failure(operation) {
        override val message: String =
                e.localizedMessage ?: e.message ?: "NetworkError: Unknown error"
    }

    class AuthenticationRequired(operation: Operation) : Failure(operation)

    class TooManyOperations(operation: Operation) : Failure(operation) {
        override val message: String = "Too many operations"
    }

    class Unknown(operation: Operation, e: Throwable): Failure(operation) {
        override val message: String = e.localizedMessage ?: e.message ?: "Unknown error"
    }
}

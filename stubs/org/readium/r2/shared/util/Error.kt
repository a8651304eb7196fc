// Stand-in for readium kotlin-toolkit's Error (org.readium.r2.shared.util), which no registry
// serves. Written for this app's calls only: an error with a message and the error that caused it.
package org.readium.r2.shared.util

interface Error {
    val message: String
    val cause: Error?
}

/** Wraps an exception as the cause of an error. */
class ThrowableError(val throwable: Throwable) : Error {
    override val message: String get() = throwable.message ?: throwable.toString()
    override val cause: Error? get() = null
    override fun toString(): String = "ThrowableError($message)"
}

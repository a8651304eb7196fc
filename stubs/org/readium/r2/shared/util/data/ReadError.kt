// Stand-in for readium kotlin-toolkit's ReadError (org.readium.r2.shared.util.data), which no
// registry serves. Written for this app's calls only: why reading a resource failed.
package org.readium.r2.shared.util.data

import org.readium.r2.shared.util.Error
import org.readium.r2.shared.util.ThrowableError

sealed class ReadError(override val message: String, override val cause: Error?) : Error {
    /** The bytes could not be read, e.g. a missing or unreadable file. */
    class Access(cause: Error) : ReadError("The resource could not be read.", cause) {
        constructor(exception: Throwable) : this(ThrowableError(exception))
    }

    /** The bytes were read but their content is not what was expected. */
    class Decoding(message: String, cause: Error? = null) : ReadError(message, cause) {
        constructor(exception: Throwable) : this(exception.message ?: "Decoding failed", ThrowableError(exception))
    }

    class UnsupportedOperation(message: String) : ReadError(message, null)

    override fun toString(): String = "${javaClass.simpleName}($message)"
}

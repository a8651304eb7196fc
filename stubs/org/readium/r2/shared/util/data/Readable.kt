// Stand-in for readium kotlin-toolkit's Readable (org.readium.r2.shared.util.data), which no
// registry serves. Written for this app's calls only: bytes that can be read whole or by range.
package org.readium.r2.shared.util.data

import org.readium.r2.shared.util.Try

interface Readable : AutoCloseable {
    suspend fun length(): Try<Long, ReadError>

    /** Reads the bytes in [range] (inclusive, clamped to the length), or everything when null. */
    suspend fun read(range: LongRange? = null): Try<ByteArray, ReadError>
}

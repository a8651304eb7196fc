// Stand-in for readium kotlin-toolkit's Resource (org.readium.r2.shared.util.resource), which no
// registry serves. Written for this app's calls only: a readable file or archive entry.
package org.readium.r2.shared.util.resource

import org.readium.r2.shared.util.AbsoluteUrl
import org.readium.r2.shared.util.Try
import org.readium.r2.shared.util.data.ReadError
import org.readium.r2.shared.util.data.Readable

interface Resource : Readable {
    /** Where the bytes come from, when they stand at an address of their own (such as a file). */
    val sourceUrl: AbsoluteUrl?

    suspend fun properties(): Try<Properties, ReadError> = Try.success(Properties())

    /** Facts about a resource; this app reads none of them. */
    class Properties(val properties: Map<String, Any> = emptyMap())
}

/** Bytes already in memory, such as an inflated archive entry. */
class BytesResource(private val bytes: ByteArray, override val sourceUrl: AbsoluteUrl? = null) : Resource {
    override suspend fun length(): Try<Long, ReadError> = Try.success(bytes.size.toLong())

    override suspend fun read(range: LongRange?): Try<ByteArray, ReadError> {
        if (range == null) return Try.success(bytes)
        val first = range.first.coerceIn(0L, bytes.size.toLong()).toInt()
        val end = (range.last + 1).coerceIn(first.toLong(), bytes.size.toLong()).toInt()
        return Try.success(bytes.copyOfRange(first, end))
    }

    override fun close() {}
}

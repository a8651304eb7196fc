/*
 * Decrypts an encrypted entry from an underlying Resource with an AES no-padding decryptor and
 * serves it as a Readium Resource. length() finds the padding size first: it decrypts the whole
 * entry in 4 KiB chunks, reads the padding count from the last decrypted byte, and keeps the
 * trimmed plaintext in memory for entries under 512 KiB. read() then serves from that cache or
 * decrypts the requested range through the same stateful processor. It tracks bytesRead to spot
 * the final read, which also fetches and strips the padding.
 */
package fi.selbenix.booklibraryui.epub3

import fi.selbenix.editions.reader.loading.CryptorDataProcessor
import fi.selbenix.editions.reader.loading.DataProcessor

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream

import org.readium.r2.shared.util.AbsoluteUrl
import org.readium.r2.shared.util.Try
import org.readium.r2.shared.util.data.ReadError
import org.readium.r2.shared.util.resource.Resource

internal class RichieDrmResource(
    private val zipResource: Resource,
    key: String,
    iv: String
) : Resource {

    /**
     * One decryptor is shared by length() and read(range), so bytes fed to it in one call carry
     * over to the next. processFinal() is called at the end of length() and after the last padded
     * read.
     */
    private val processor: DataProcessor = CryptorDataProcessor.newAESNoPaddingDecryptor(
        key,
        iv
    )

    /**
     * Out-parameter for process(); only index 1, the count of valid decrypted bytes in the
     * returned array, is used.
     */
    private val processedOffsetAndLength = IntArray(2)
    /**
     * Sum of encrypted bytes fed in by read(range), compared with the decrypted length to decide
     * when a read is the last one; reset to 0 after that read and on close().
     */
    private var bytesRead = 0L

    private var cachedDecryptedBytes: ByteArrayInputStream? = null

    /**
     * Encrypted entry length and plaintext length without padding; both are set together at the
     * end of length(), and their difference is the padding count.
     */
    private var totalLength: Long? = null
    private var decryptedLength: Long? = null

    override val sourceUrl: AbsoluteUrl? = zipResource.sourceUrl

    /**
     * Drops the cache and read position but keeps decryptedLength, so a later length() returns the
     * stored value without decrypting again.
     */
    override fun close() {
        bytesRead = 0
        cachedDecryptedBytes?.close()
        cachedDecryptedBytes = null
        zipResource.close()
    }

    override suspend fun length(): Try<Long, ReadError> {

        decryptedLength?.let {
            return Try.success(it)
        }

        val zipLength = zipResource.length().getOrElse {
            return Try.failure(it)
        }
        val chunkSize = 4 * 1024L

        /**
         * If whole book is not too large, we can cache the decrypted book from length() and serve it read() later.
         */
        val chapterLengthLimit = 512L * 1024L
        // Only entries under 512 KiB are buffered; larger ones leave the cache null, and read()
        // decrypts per request.
        val tmpDecryptedBytes = if (zipLength < chapterLengthLimit) ByteArrayOutputStream() else null

        val chunkLength = chunkLength(chunkSize, zipLength, 0)

        var decryptedBytesCount = 0L
        var decryptedBytes = ByteArray(0)
        val processedOffsetAndLength = IntArray(2)

        zipResource.read(chunkLength).getOrElse {
            return Try.failure(it)
        }.let { encryptedBytes ->
            processor.process(
                encrypted = encryptedBytes,
                offset = 0,
                length = (chunkLength.last - chunkLength.first + 1).toInt(),
                processedOffsetAndLength = processedOffsetAndLength
            )
        }?.let { bytes ->
            // Keep only the decrypted output length reported in processedOffsetAndLength[1]
            decryptedBytes =
                bytes.copyOfRange(0, processedOffsetAndLength[1])
            decryptedBytesCount += decryptedBytes.size
            tmpDecryptedBytes?.write(decryptedBytes, 0, decryptedBytes.size)
        } ?: return Try.failure(ReadError.Decoding("Could not decrypt"))

        // The next chunk starts at the number of bytes decrypted so far; e.g. zipLength 10000
        // after two full chunks gives 8192..9999. Once the count reaches zipLength, the range is
        // empty, such as 10000..9999, which ends the loop.
        var lastChunkRange: LongRange = chunkLength(chunkSize, zipLength, decryptedBytesCount)

        while (lastChunkRange.last > 0 && lastChunkRange.first < lastChunkRange.last) {

            val chunkLength = lastChunkRange

            zipResource.read(chunkLength).getOrElse {
                return Try.failure(it)
            }.let { encryptedBytes ->
                processor.process(
                    encrypted = encryptedBytes,
                    offset = 0,
                    length = (chunkLength.last - chunkLength.first + 1).toInt(),
                    processedOffsetAndLength = processedOffsetAndLength
                )
            }?.let { bytes ->
                decryptedBytes = bytes.copyOfRange(0, processedOffsetAndLength[1])
                decryptedBytesCount += decryptedBytes.size
                tmpDecryptedBytes?.write(decryptedBytes, 0, decryptedBytes.size)
            } ?: return Try.failure(ReadError.Decoding("Could not decrypt"))

            lastChunkRange =
                chunkLength(chunkSize, zipLength, decryptedBytesCount)
        }

        // processFinal only at the end (it returns the padded bytes that need to be removed)
        processor.processFinal()?.let {
            if (it.isNotEmpty()) {
                tmpDecryptedBytes?.write(it, 0, it.size)
                decryptedBytes = it
            }
        }

        // The last decrypted byte holds the padding count: if it is 5 and zipLength is 1024, the
        // plaintext length is 1019.
        val paddedBytesAmount = decryptedBytes[decryptedBytes.size - 1]
        val correctLength = zipLength - paddedBytesAmount

        // The stream is limited to correctLength, so padding is never served; its mark sits at
        // offset 0, which reset() in read() returns to.
        cachedDecryptedBytes = tmpDecryptedBytes?.let {
            ByteArrayInputStream(
                it.toByteArray(), 0, correctLength.toInt()
            )
        }
        totalLength = zipLength
        decryptedLength = correctLength

        return Try.success(correctLength)
    }

    override suspend fun properties(): Try<Resource.Properties, ReadError> =
        zipResource.properties()

    override suspend fun read(range: LongRange?): Try<ByteArray, ReadError> {

        if (range == null) {

            cachedDecryptedBytes?.let {

                // This reads the whole cached stream from its start.
                it.reset()
                return Try.success(it.readBytes())

            } ?: run {

                // Without a cache, the whole entry is decrypted in one call and trimmed by the
                // padding count in its last byte; a null result or an exception becomes a Decoding
                // failure.
                return zipResource.read().map {

                    try {
                        processor.processOnlyChunk(it)
                    } catch (exception: Exception) {
                        return Try.failure(ReadError.Decoding(exception))
                    }

                }.map {
                    it?.let {
                        val paddedBytesAmount = it[it.size - 1]
                        it.copyOf(it.size - paddedBytesAmount)
                    } ?: return Try.failure(ReadError.Decoding(Exception("Could not decrypt")))
                }
            }
        }

        // +1 because range is inclusive
        val readSize = ((range.last - range.first).toInt()) + 1

        if (decryptedLength == null) length().getOrElse { return Try.failure(it) }

        // Serves up to readSize bytes starting at range.first.
        cachedDecryptedBytes?.let {
            val tmpByteArray = ByteArray(readSize)
            it.reset()
            it.skip(range.first)
            val count = it.read(tmpByteArray, 0, readSize)
            // read() returns -1 when range.first is past the end, which maxOf turns into an empty
            // array; a short read near the end gives a shorter array.
            return Try.success(tmpByteArray.copyOf(maxOf(count, 0)))
        }

        // length() has run by this point, so both values are set.
        val correctlength = decryptedLength ?: 0L
        // Example: totalLength 1024 and decryptedLength 1019 give 5 padding bytes.
        val paddingAmount = (totalLength ?: 0L) - correctlength

        var removePadding = false
        var finalRangeForZip = range
        var finalReadSize = readSize

        return try {
            // The last read also fetches the padding bytes so the final block can be decrypted
            if (bytesRead + readSize >= correctlength) {
                removePadding = true
                finalReadSize += paddingAmount.toInt()
                finalRangeForZip = LongRange(range.first, range.last + paddingAmount)
            }

            zipResource.read(finalRangeForZip).getOrElse {
                return Try.failure(it)
            }.let {
                bytesRead += finalReadSize
                processor.process(
                    encrypted = it,
                    offset = 0,
                    length = finalReadSize,
                    processedOffsetAndLength = processedOffsetAndLength
                )
            }?.let {
                var paddingAmountIndex = 0
                if (removePadding) {
                    paddingAmountIndex = processedOffsetAndLength[1] - paddingAmount.toInt()
                } else {
                    paddingAmountIndex = processedOffsetAndLength[1]
                }
                val decryptedBytes = it.copyOfRange(
                    0, paddingAmountIndex
                )
                // Finishes the decryptor after the last read and restarts the count so that a new
                // pass begins at zero.
                if (removePadding) {
                    processor.processFinal()
                    bytesRead = 0
                }
                Try.success(decryptedBytes)
            } ?: Try.failure(ReadError.Decoding("Could not decrypt"))

        } catch (exception: Exception) {
            Try.failure(ReadError.Decoding(exception))
        }
    }

    /**
     * Returns the inclusive range of up to chunkSize bytes starting at bytesRead, clipped to the
     * last byte; e.g. (4096, 10000, 0) gives 0..4095.
     */
    private fun chunkLength(
        chunkSize: Long, zipLength: Long, bytesRead: Long
    ): LongRange {
        val end = bytesRead + chunkSize
        return if (end > zipLength) LongRange(
            start = bytesRead, endInclusive = zipLength - 1
        )
        else LongRange(
            start = bytesRead, endInclusive = end - 1
        )

    }

}

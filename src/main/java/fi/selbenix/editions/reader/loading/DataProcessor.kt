package fi.selbenix.editions.reader.loading

/**
 * Turns downloaded bytes into usable ones (for example, decrypts them), chunk by chunk or all at once. [key] and
 * [iv] are the hex strings it was made with, null when it has none.
 */
interface DataProcessor {
    val key: String?
    val iv: String?

    /**
     * Processes [length] bytes of [encrypted] from [offset]. Returns the output, whose offset and length are written
     * to [processedOffsetAndLength], or null when processing fails.
     */
    fun process(encrypted: ByteArray, offset: Int, length: Int, processedOffsetAndLength: IntArray): ByteArray?

    /** Finishes after the last [process] call and returns the bytes that were still held back, or null on failure. */
    fun processFinal(): ByteArray?

    /** Processes a whole body given as its only chunk. */
    fun processOnlyChunk(data: ByteArray): ByteArray?
}

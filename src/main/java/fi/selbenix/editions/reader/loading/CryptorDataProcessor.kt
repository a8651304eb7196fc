/*
 * Wraps one javax.crypto Cipher, set up once from the hex key and IV, behind the DataProcessor
 * calls: process feeds chunks through update, processFinal flushes with doFinal, and
 * processOnlyChunk handles a whole body in one doFinal. The cipher keeps state between calls, so
 * one instance serves one stream at a time, in order.
 */
package fi.selbenix.editions.reader.loading

import fi.selbenix.editions.reader.util.StringUtils
import java.security.GeneralSecurityException
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/** A [DataProcessor] that runs its bytes through an AES cipher in CBC mode; key and IV come as hex strings. */
class CryptorDataProcessor private constructor(
    override val key: String,
    override val iv: String,
    transformation: String,
    mode: Int,
) : DataProcessor {
    private val cipher: Cipher = Cipher.getInstance(transformation).apply {
        // Inside apply, a bare iv would resolve to the Cipher's own iv property, so the class's
        // field is named in full. A key that is not 16, 24 or 32 bytes makes init throw here, out
        // of the factory method, not as a null result.
        init(mode, SecretKeySpec(StringUtils.hexStringToByteArray(key), "AES"), IvParameterSpec(StringUtils.hexStringToByteArray(this@CryptorDataProcessor.iv)))
    }

    override fun process(encrypted: ByteArray, offset: Int, length: Int, processedOffsetAndLength: IntArray): ByteArray? {
        val output = try {
            // A block cipher's update returns null when no whole block is ready. For example, 10
            // bytes in encrypt mode give no output yet, and those bytes leave with a later call.
            cipher.update(encrypted, offset, length) ?: ByteArray(0)
        } catch (e: GeneralSecurityException) {
            return null
        }
        processedOffsetAndLength[0] = 0
        processedOffsetAndLength[1] = output.size
        return output
    }

    override fun processFinal(): ByteArray? = try {
        // doFinal also resets the cipher to its initialised state, so the same instance can start
        // a new stream.
        cipher.doFinal()
    } catch (e: GeneralSecurityException) {
        null
    }

    override fun processOnlyChunk(data: ByteArray): ByteArray? = try {
        cipher.doFinal(data)
    } catch (e: GeneralSecurityException) {
        null
    }

    companion object {
        @JvmStatic
        fun newAESPKCS5PaddingDecryptor(iv: String, key: String): DataProcessor =
            CryptorDataProcessor(key, iv, "AES/CBC/PKCS5Padding", Cipher.DECRYPT_MODE)

        @JvmStatic
        fun newAESPKCS5PaddingEncryptor(iv: String, key: String): DataProcessor =
            CryptorDataProcessor(key, iv, "AES/CBC/PKCS5Padding", Cipher.ENCRYPT_MODE)

        /**
         * Takes the key first, unlike the two factories above.
         */
        @JvmStatic
        fun newAESNoPaddingDecryptor(key: String, iv: String): DataProcessor =
            CryptorDataProcessor(key, iv, "AES/CBC/NoPadding", Cipher.DECRYPT_MODE)
    }
}

@file:JvmName("EditionCoverProviderImplKt")

package fi.selbenix.editions.internal

import fi.selbenix.editions.Edition
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

/**
 * Key has the form "<id>@<hex hash of coverUrl>", so a new cover URL yields a new key.
 */
fun cacheKeyForEdition(edition: Edition): String {
    val hash = try {
        val digest = MessageDigest.getInstance("SHA-256")
        digest.digest(edition.coverUrl.toByteArray(Charsets.UTF_8)).joinToString("") {
            "%02x".format(it)
        }
    } catch (error: NoSuchAlgorithmException) {
        // As far as we know, this exception should never happen, but if it does, we fake a weak
        // hash (Fletcher-16 checksum)
        var sum1 = 0u
        var sum2 = 0u
        for (byte in edition.coverUrl.toByteArray(Charsets.UTF_8)) {
            sum1 = (sum1 + byte.toUByte()) % 255u
            sum2 = (sum2 + sum1) % 255u
        }
        // E.g. coverUrl "ab" (bytes 97, 98) gives sums 195 and 37, so the hash is "c325".
        sum1.toUByte().toString(16).padStart(2, '0') + sum2.toUByte().toString(16).padStart(2, '0')
    }
    return "${edition.id}@$hash"
}

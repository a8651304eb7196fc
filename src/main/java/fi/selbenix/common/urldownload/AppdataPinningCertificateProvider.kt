/*
 * Finds the device's system root certificates whose SHA-256 fingerprints appear in a fixed list,
 * then derives hashes of their public keys for pinning. certificatesMatchingFingerprints scans the
 * Android CA store and caches what it finds. certificatePublicKeysMatchingFingerprints builds on
 * that list, hashing each matched certificate's encoded public key, and caches its own result.
 * Both functions are @Synchronized top-level functions, so they share one lock and fill each cache
 * at most once. Errors from reading the store or hashing a certificate are logged and never
 * thrown, so callers may get a partial or empty result rather than an exception.
 */
package fi.selbenix.common.urldownload

import fi.selbenix.common.Helpers
import fi.selbenix.common.Log

import java.security.KeyStore
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.security.cert.CertificateEncodingException
import java.security.cert.X509Certificate

/**
 * Cache for certificatePublicKeysMatchingFingerprints. It is null until the first call finishes,
 * and nothing in this file resets it afterwards.
 */
private var foundCertificatePublicKeys: Set<ByteArray>? = null

@Synchronized
fun certificatePublicKeysMatchingFingerprints(): Set<ByteArray> {
    // Every call after the first returns this same set, so the key store is never read again for
    // the rest of the process lifetime.
    foundCertificatePublicKeys?.let { return it }

    // Each entry is computed by Helpers.sha256Hash from the matched certificate's encoded public
    // key rather than from the whole certificate. The key encoding is the same one getEncoded
    // gives for any X.509 public key.
    val found: Set<ByteArray> = certificatesMatchingFingerprints()
        .map { Helpers.sha256Hash(it.publicKey.encoded) }
        .toSet()
    // The set is cached even when it is empty, so an empty result from a failed scan is also
    // returned on every later call.
    foundCertificatePublicKeys = found
    return found
}

/**
 * Cache for certificatesMatchingFingerprints. It holds whatever the first scan found, including a
 * partial or empty list.
 */
private var foundCertificates: List<X509Certificate>? = null

/**
 * Hashes the certificate's full DER encoding, which is the form that fingerprints holds. A fresh
 * MessageDigest is created per call, so no digest state is shared. The result is always 32 bytes,
 * matching the length of each list entry.
 */
@Throws(NoSuchAlgorithmException::class, CertificateEncodingException::class)
private fun sha256Fingerprint(certificate: X509Certificate): ByteArray {
    val digest = MessageDigest.getInstance("SHA-256")
    digest.update(certificate.encoded)
    return digest.digest()
}

/**
 * Returns the system CA certificates whose whole-certificate SHA-256 fingerprint equals an entry
 * in fingerprints, in the order the key store lists their aliases. Only certificates present on
 * this device can match, so the result can be shorter than fingerprints or empty. The first call
 * does the scan, and later calls return the cached list.
 */
@Synchronized
fun certificatesMatchingFingerprints(): List<X509Certificate> {
    foundCertificates?.let { return it }

    val found = mutableListOf<X509Certificate>()

    try {
        // AndroidCAStore exposes the device's trusted CA certificates. load(null, null) must run
        // before aliases can be read, and this store type takes no stream or password.
        val keyStore = KeyStore.getInstance("AndroidCAStore")
        keyStore.load(null, null)
        for (alias in keyStore.aliases()) {
            // Only aliases containing "system" are examined, so a user-installed CA is never
            // returned even if its fingerprint is in the list.
            if (!alias.contains("system")) continue

            // If this cast fails, the exception goes to the outer catch, which ends the whole scan
            // while keeping the certificates already matched.
            val certificate = keyStore.getCertificate(alias) as X509Certificate
            // A certificate that cannot be encoded or hashed is logged and skipped, and the loop
            // continues with the next alias.
            val fingerprint = try {
                sha256Fingerprint(certificate)
            } catch (error: Exception) {
                Log.error(error)
                continue
            }

            // contentEquals compares the bytes. Using == on ByteArray would compare references,
            // and a freshly computed digest would then never match.
            if (fingerprints.any { it.contentEquals(fingerprint) }) {
                found.add(certificate)
            }
        }
    } catch (error: Exception) {
        // Errors from getInstance, load or alias iteration land here. The matches collected so far
        // are still cached and returned.
        Log.error(error)
    }

    // The list is cached even if it is partial or empty, so a failed first scan is not retried
    // later in the process.
    foundCertificates = found
    return found
}

// SHA-256 fingerprints of the system root certificates whose public keys are pinned.
private val fingerprints: List<ByteArray> = listOf(
    byteArrayOf(
        0x8e.toByte(), 0xcd.toByte(), 0xe6.toByte(), 0x88.toByte(), 0x4f.toByte(), 0x3d.toByte(),
        0x87.toByte(), 0xb1.toByte(), 0x12.toByte(), 0x5b.toByte(), 0xa3.toByte(), 0x1a.toByte(),
        0xc3.toByte(), 0xfc.toByte(), 0xb1.toByte(), 0x3d.toByte(), 0x70.toByte(), 0x16.toByte(),
        0xde.toByte(), 0x7f.toByte(), 0x57.toByte(), 0xcc.toByte(), 0x90.toByte(), 0x4f.toByte(),
        0xe1.toByte(), 0xcb.toByte(), 0x97.toByte(), 0xc6.toByte(), 0xae.toByte(), 0x98.toByte(),
        0x19.toByte(), 0x6e.toByte()
    ),
    byteArrayOf(
        0x1b.toByte(), 0xa5.toByte(), 0xb2.toByte(), 0xaa.toByte(), 0x8c.toByte(), 0x65.toByte(),
        0x40.toByte(), 0x1a.toByte(), 0x82.toByte(), 0x96.toByte(), 0x01.toByte(), 0x18.toByte(),
        0xf8.toByte(), 0x0b.toByte(), 0xec.toByte(), 0x4f.toByte(), 0x62.toByte(), 0x30.toByte(),
        0x4d.toByte(), 0x83.toByte(), 0xce.toByte(), 0xc4.toByte(), 0x71.toByte(), 0x3a.toByte(),
        0x19.toByte(), 0xc3.toByte(), 0x9c.toByte(), 0x01.toByte(), 0x1e.toByte(), 0xa4.toByte(),
        0x6d.toByte(), 0xb4.toByte()
    ),
    byteArrayOf(
        0x18.toByte(), 0xce.toByte(), 0x6c.toByte(), 0xfe.toByte(), 0x7b.toByte(), 0xf1.toByte(),
        0x4e.toByte(), 0x60.toByte(), 0xb2.toByte(), 0xe3.toByte(), 0x47.toByte(), 0xb8.toByte(),
        0xdf.toByte(), 0xe8.toByte(), 0x68.toByte(), 0xcb.toByte(), 0x31.toByte(), 0xd0.toByte(),
        0x2e.toByte(), 0xbb.toByte(), 0x3a.toByte(), 0xda.toByte(), 0x27.toByte(), 0x15.toByte(),
        0x69.toByte(), 0xf5.toByte(), 0x03.toByte(), 0x43.toByte(), 0xb4.toByte(), 0x6d.toByte(),
        0xb3.toByte(), 0xa4.toByte()
    ),
    byteArrayOf(
        0xe3.toByte(), 0x5d.toByte(), 0x28.toByte(), 0x41.toByte(), 0x9e.toByte(), 0xd0.toByte(),
        0x20.toByte(), 0x25.toByte(), 0xcf.toByte(), 0xa6.toByte(), 0x90.toByte(), 0x38.toByte(),
        0xcd.toByte(), 0x62.toByte(), 0x39.toByte(), 0x62.toByte(), 0x45.toByte(), 0x8d.toByte(),
        0xa5.toByte(), 0xc6.toByte(), 0x95.toByte(), 0xfb.toByte(), 0xde.toByte(), 0xa3.toByte(),
        0xc2.toByte(), 0x2b.toByte(), 0x0b.toByte(), 0xfb.toByte(), 0x25.toByte(), 0x89.toByte(),
        0x70.toByte(), 0x92.toByte()
    ),
    byteArrayOf(
        0x16.toByte(), 0xaf.toByte(), 0x57.toByte(), 0xa9.toByte(), 0xf6.toByte(), 0x76.toByte(),
        0xb0.toByte(), 0xab.toByte(), 0x12.toByte(), 0x60.toByte(), 0x95.toByte(), 0xaa.toByte(),
        0x5e.toByte(), 0xba.toByte(), 0xde.toByte(), 0xf2.toByte(), 0x2a.toByte(), 0xb3.toByte(),
        0x11.toByte(), 0x19.toByte(), 0xd6.toByte(), 0x44.toByte(), 0xac.toByte(), 0x95.toByte(),
        0xcd.toByte(), 0x4b.toByte(), 0x93.toByte(), 0xdb.toByte(), 0xf3.toByte(), 0xf2.toByte(),
        0x6a.toByte(), 0xeb.toByte()
    ),
    byteArrayOf(
        0x17.toByte(), 0x93.toByte(), 0x92.toByte(), 0x7a.toByte(), 0x06.toByte(), 0x14.toByte(),
        0x54.toByte(), 0x97.toByte(), 0x89.toByte(), 0xad.toByte(), 0xce.toByte(), 0x2f.toByte(),
        0x8f.toByte(), 0x34.toByte(), 0xf7.toByte(), 0xf0.toByte(), 0xb6.toByte(), 0x6d.toByte(),
        0x0f.toByte(), 0x3a.toByte(), 0xe3.toByte(), 0xa3.toByte(), 0xb8.toByte(), 0x4d.toByte(),
        0x21.toByte(), 0xec.toByte(), 0x15.toByte(), 0xdb.toByte(), 0xba.toByte(), 0x4f.toByte(),
        0xad.toByte(), 0xc7.toByte()
    ),
    byteArrayOf(
        0x52.toByte(), 0xf0.toByte(), 0xe1.toByte(), 0xc4.toByte(), 0xe5.toByte(), 0x8e.toByte(),
        0xc6.toByte(), 0x29.toByte(), 0x29.toByte(), 0x1b.toByte(), 0x60.toByte(), 0x31.toByte(),
        0x7f.toByte(), 0x07.toByte(), 0x46.toByte(), 0x71.toByte(), 0xb8.toByte(), 0x5d.toByte(),
        0x7e.toByte(), 0xa8.toByte(), 0x0d.toByte(), 0x5b.toByte(), 0x07.toByte(), 0x27.toByte(),
        0x34.toByte(), 0x63.toByte(), 0x53.toByte(), 0x4b.toByte(), 0x32.toByte(), 0xb4.toByte(),
        0x02.toByte(), 0x34.toByte()
    ),
    byteArrayOf(
        0x3e.toByte(), 0x90.toByte(), 0x99.toByte(), 0xb5.toByte(), 0x01.toByte(), 0x5e.toByte(),
        0x8f.toByte(), 0x48.toByte(), 0x6c.toByte(), 0x00.toByte(), 0xbc.toByte(), 0xea.toByte(),
        0x9d.toByte(), 0x11.toByte(), 0x1e.toByte(), 0xe7.toByte(), 0x21.toByte(), 0xfa.toByte(),
        0xba.toByte(), 0x35.toByte(), 0x5a.toByte(), 0x89.toByte(), 0xbc.toByte(), 0xf1.toByte(),
        0xdf.toByte(), 0x69.toByte(), 0x56.toByte(), 0x1e.toByte(), 0x3d.toByte(), 0xc6.toByte(),
        0x32.toByte(), 0x5c.toByte()
    ),
    byteArrayOf(
        0x43.toByte(), 0x48.toByte(), 0xa0.toByte(), 0xe9.toByte(), 0x44.toByte(), 0x4c.toByte(),
        0x78.toByte(), 0xcb.toByte(), 0x26.toByte(), 0x5e.toByte(), 0x05.toByte(), 0x8d.toByte(),
        0x5e.toByte(), 0x89.toByte(), 0x44.toByte(), 0xb4.toByte(), 0xd8.toByte(), 0x4f.toByte(),
        0x96.toByte(), 0x62.toByte(), 0xbd.toByte(), 0x26.toByte(), 0xdb.toByte(), 0x25.toByte(),
        0x7f.toByte(), 0x89.toByte(), 0x34.toByte(), 0xa4.toByte(), 0x43.toByte(), 0xc7.toByte(),
        0x01.toByte(), 0x61.toByte()
    ),
    byteArrayOf(
        0xcb.toByte(), 0x3c.toByte(), 0xcb.toByte(), 0xb7.toByte(), 0x60.toByte(), 0x31.toByte(),
        0xe5.toByte(), 0xe0.toByte(), 0x13.toByte(), 0x8f.toByte(), 0x8d.toByte(), 0xd3.toByte(),
        0x9a.toByte(), 0x23.toByte(), 0xf9.toByte(), 0xde.toByte(), 0x47.toByte(), 0xff.toByte(),
        0xc3.toByte(), 0x5e.toByte(), 0x43.toByte(), 0xc1.toByte(), 0x14.toByte(), 0x4c.toByte(),
        0xea.toByte(), 0x27.toByte(), 0xd4.toByte(), 0x6a.toByte(), 0x5a.toByte(), 0xb1.toByte(),
        0xcb.toByte(), 0x5f.toByte()
    ),
    byteArrayOf(
        0x31.toByte(), 0xad.toByte(), 0x66.toByte(), 0x48.toByte(), 0xf8.toByte(), 0x10.toByte(),
        0x41.toByte(), 0x38.toByte(), 0xc7.toByte(), 0x38.toByte(), 0xf3.toByte(), 0x9e.toByte(),
        0xa4.toByte(), 0x32.toByte(), 0x01.toByte(), 0x33.toByte(), 0x39.toByte(), 0x3e.toByte(),
        0x3a.toByte(), 0x18.toByte(), 0xcc.toByte(), 0x02.toByte(), 0x29.toByte(), 0x6e.toByte(),
        0xf9.toByte(), 0x7c.toByte(), 0x2a.toByte(), 0xc9.toByte(), 0xef.toByte(), 0x67.toByte(),
        0x31.toByte(), 0xd0.toByte()
    ),
    byteArrayOf(
        0x74.toByte(), 0x31.toByte(), 0xe5.toByte(), 0xf4.toByte(), 0xc3.toByte(), 0xc1.toByte(),
        0xce.toByte(), 0x46.toByte(), 0x90.toByte(), 0x77.toByte(), 0x4f.toByte(), 0x0b.toByte(),
        0x61.toByte(), 0xe0.toByte(), 0x54.toByte(), 0x40.toByte(), 0x88.toByte(), 0x3b.toByte(),
        0xa9.toByte(), 0xa0.toByte(), 0x1e.toByte(), 0xd0.toByte(), 0x0b.toByte(), 0xa6.toByte(),
        0xab.toByte(), 0xd7.toByte(), 0x80.toByte(), 0x6e.toByte(), 0xd3.toByte(), 0xb1.toByte(),
        0x18.toByte(), 0xcf.toByte()
    ),
    byteArrayOf(
        0x55.toByte(), 0x2f.toByte(), 0x7b.toByte(), 0xdc.toByte(), 0xf1.toByte(), 0xa7.toByte(),
        0xaf.toByte(), 0x9e.toByte(), 0x6c.toByte(), 0xe6.toByte(), 0x72.toByte(), 0x01.toByte(),
        0x7f.toByte(), 0x4f.toByte(), 0x12.toByte(), 0xab.toByte(), 0xf7.toByte(), 0x72.toByte(),
        0x40.toByte(), 0xc7.toByte(), 0x8e.toByte(), 0x76.toByte(), 0x1a.toByte(), 0xc2.toByte(),
        0x03.toByte(), 0xd1.toByte(), 0xd9.toByte(), 0xd2.toByte(), 0x0a.toByte(), 0xc8.toByte(),
        0x99.toByte(), 0x88.toByte()
    ),
    byteArrayOf(
        0x06.toByte(), 0x87.toByte(), 0x26.toByte(), 0x03.toByte(), 0x31.toByte(), 0xa7.toByte(),
        0x24.toByte(), 0x03.toByte(), 0xd9.toByte(), 0x09.toByte(), 0xf1.toByte(), 0x05.toByte(),
        0xe6.toByte(), 0x9b.toByte(), 0xcf.toByte(), 0x0d.toByte(), 0x32.toByte(), 0xe1.toByte(),
        0xbd.toByte(), 0x24.toByte(), 0x93.toByte(), 0xff.toByte(), 0xc6.toByte(), 0xd9.toByte(),
        0x20.toByte(), 0x6d.toByte(), 0x11.toByte(), 0xbc.toByte(), 0xd6.toByte(), 0x77.toByte(),
        0x07.toByte(), 0x39.toByte()
    ),
    byteArrayOf(
        0xcb.toByte(), 0xb5.toByte(), 0x22.toByte(), 0xd7.toByte(), 0xb7.toByte(), 0xf1.toByte(),
        0x27.toByte(), 0xad.toByte(), 0x6a.toByte(), 0x01.toByte(), 0x13.toByte(), 0x86.toByte(),
        0x5b.toByte(), 0xdf.toByte(), 0x1c.toByte(), 0xd4.toByte(), 0x10.toByte(), 0x2e.toByte(),
        0x7d.toByte(), 0x07.toByte(), 0x59.toByte(), 0xaf.toByte(), 0x63.toByte(), 0x5a.toByte(),
        0x7c.toByte(), 0xf4.toByte(), 0x72.toByte(), 0x0d.toByte(), 0xc9.toByte(), 0x63.toByte(),
        0xc5.toByte(), 0x3b.toByte()
    ),
    byteArrayOf(
        0x96.toByte(), 0xbc.toByte(), 0xec.toByte(), 0x06.toByte(), 0x26.toByte(), 0x49.toByte(),
        0x76.toByte(), 0xf3.toByte(), 0x74.toByte(), 0x60.toByte(), 0x77.toByte(), 0x9a.toByte(),
        0xcf.toByte(), 0x28.toByte(), 0xc5.toByte(), 0xa7.toByte(), 0xcf.toByte(), 0xe8.toByte(),
        0xa3.toByte(), 0xc0.toByte(), 0xaa.toByte(), 0xe1.toByte(), 0x1a.toByte(), 0x8f.toByte(),
        0xfc.toByte(), 0xee.toByte(), 0x05.toByte(), 0xc0.toByte(), 0xbd.toByte(), 0xdf.toByte(),
        0x08.toByte(), 0xc6.toByte()
    ),
)

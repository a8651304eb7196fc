package fi.selbenix.common.files

import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

/** Names files after URLs: the same URL always gives the same name, another URL another name. */
object SafeFileNamer {
    /**
     * A name made of hex digits only (the SHA-256 of [url]), safe as one path component on any
     * file system. Null when no digest can be made.
     */
    @JvmStatic
    fun uniqueFileSystemSafePathComponentFromUrl(url: String): String? = try {
        MessageDigest.getInstance("SHA-256").digest(url.toByteArray(Charsets.UTF_8))
            .joinToString("") { "%02x".format(it) }
    } catch (e: NoSuchAlgorithmException) {
        null
    }
}

package fi.selbenix.common.files

import java.security.MessageDigest

/** Names for files and folders that are made from URLs. */
object SafeFileNamer {
    /**
     * One path component that is safe on any file system and the same for the same URL, different
     * for different ones: the SHA-1 of the URL in hex. Null for a null URL.
     */
    @JvmStatic
    fun uniqueFileSystemSafePathComponentFromUrl(url: String?): String? {
        url ?: return null
        val digest = MessageDigest.getInstance("SHA-1").digest(url.toByteArray(Charsets.UTF_8))
        return digest.joinToString("") { "%02x".format(it) }
    }
}

package fi.selbenix.common.extensions

import android.net.Uri

/**
 * Returns null for null input or when it is blank. Otherwise it returns the input unchanged.
 */
fun String?.ifNotNullOrBlank(): String? {
    if (this != null && !this.isBlank()) {
        return this
    }
    return null
}

fun String.encodeUrlQueryAllowed(): String {
    // Characters in this set are left as they are. Every other character is percent-encoded by
    // Uri.encode.
    return Uri.encode(this, "!$&'()*+,-./0123456789:;=?@ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz~")
}

/**
 * Call a function with a non-blank String
 * @receiver the string to consider
 * @param action        the function that should be called with the non-blank string
 */
fun String?.ifNotNullOrBlank(action: (String) -> Unit): String? {
    if (this != null && !this.isBlank()) {
        action(this)
        return this
    }
    return null
}

/**
 * prefix("abcdef", 3) gives "abc". When i exceeds the length, the whole string is returned. A
 * negative i throws StringIndexOutOfBoundsException.
 */
fun String.prefix(i: Int): String {
    if (i <= this.length) {
        return this.substring(0, i)
    }
    return this
}

/**
 * suffix("abcdef", 2) gives "ef". When i exceeds the length, the whole string is returned. A
 * negative i throws StringIndexOutOfBoundsException.
 */
fun String.suffix(i: Int): String {
    if (i <= this.length) {
        return this.substring(this.length - i, this.length)
    }
    return this
}

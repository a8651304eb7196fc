package fi.selbenix.booklibraryui.audiobooks

import java.net.URL

internal fun URL.getFilename(): String {
    val urlString: String? = toString()
    // Last path segment of the URL without its query, or null when the URL ends with a slash
    var filename = urlString?.let { fullUrl ->
        val queryIndex = fullUrl.indexOf('?')
        // A '?' at index 0 is not treated as the start of a query.
        val nonQueryUrlString = if (queryIndex > 0) fullUrl.substring(0, queryIndex) else fullUrl
        if (!nonQueryUrlString.endsWith("/")) {
            val nameStart = nonQueryUrlString.lastIndexOf('/') + 1
            if (nameStart > 0) nonQueryUrlString.substring(nameStart) else null
        } else {
            null
        }
    }
    filename = filename ?: "file"

    var nameWithoutExtension: String = filename
    var extension: String? = null

    // The name is split at its first dot and then joined back unchanged, so "book.v2.mp3" is
    // returned as it is.
    val dotIndex = filename.indexOf('.')
    if (dotIndex >= 0) {
        extension = filename.substring(dotIndex)
        nameWithoutExtension = filename.substring(startIndex = 0, endIndex = dotIndex)
    }

    return "$nameWithoutExtension${extension ?: ""}"
}

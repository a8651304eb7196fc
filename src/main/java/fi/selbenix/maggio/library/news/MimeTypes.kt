package fi.selbenix.maggio.library.news

import android.webkit.MimeTypeMap

/**
 * The MIME type that the map gives the file extension of a URL or path (query and fragment left
 * out); application/octet-stream when the extension is missing or unknown.
 */
fun mimeType(path: String, mimeTypeMap: MimeTypeMap): String {
    val name = path.substringBefore('?').substringBefore('#').substringAfterLast('/')
    val extension = name.substringAfterLast('.', "").lowercase()
    return mimeTypeMap.getMimeTypeFromExtension(extension) ?: "application/octet-stream"
}

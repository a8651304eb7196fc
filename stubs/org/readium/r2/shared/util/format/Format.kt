// Stand-in for readium kotlin-toolkit's formats (org.readium.r2.shared.util.format), which no
// registry serves. Written for this app's calls only: what kind of file an asset is, found from
// its name and its content.
package org.readium.r2.shared.util.format

import org.readium.r2.shared.util.Try
import org.readium.r2.shared.util.data.Container
import org.readium.r2.shared.util.data.ReadError
import org.readium.r2.shared.util.data.Readable

/** A file format by its media type and file extension; [isEpub] when it holds an EPUB publication. */
data class Format(val mediaType: String, val fileExtension: String, val isEpub: Boolean = false) {
    companion object {
        val ZIP = Format("application/zip", "zip")
        val EPUB = Format("application/epub+zip", "epub", isEpub = true)
    }
}

/** What is known of an asset before reading it. */
data class FormatHints(val mediaTypes: List<String> = emptyList(), val fileExtensions: List<String> = emptyList())

/** Tells formats apart; each step keeps the format it is given when it does not recognise more. */
interface FormatSniffer {
    fun sniffHints(hints: FormatHints): Format? = null

    suspend fun sniffBlob(format: Format, readable: Readable): Try<Format?, ReadError> = Try.success(format)

    suspend fun sniffContainer(format: Format, container: Container<Readable>): Try<Format, ReadError> =
        Try.success(format)
}

/*
 * Recognizes a container as RichieDrmTypes.format from its mimetype entry. Only container sniffing
 * is customized; hints and blobs fall back to the FormatSniffer defaults.
 */
package fi.selbenix.booklibraryui.epub3

import org.readium.r2.shared.util.RelativeUrl
import org.readium.r2.shared.util.Try
import org.readium.r2.shared.util.data.Container
import org.readium.r2.shared.util.data.ReadError
import org.readium.r2.shared.util.data.Readable
import org.readium.r2.shared.util.format.Format
import org.readium.r2.shared.util.format.FormatHints
import org.readium.r2.shared.util.format.FormatSniffer

class RichieDrmSniffer : FormatSniffer {

    override fun sniffHints(hints: FormatHints): Format? {

        return super.sniffHints(hints)
    }

    override suspend fun sniffBlob(format: Format, readable: Readable): Try<Format?, ReadError> {

        return super.sniffBlob(format, readable)
    }





    override suspend fun sniffContainer(
        format: Format,
        container: Container<Readable>
    ): Try<Format, ReadError> {
        val mimetypePath = RelativeUrl("mimetype")!!
        // A container without a mimetype entry is rejected outright.
        if (mimetypePath !in container) {
            return Try.failure(
                ReadError.Decoding("No mimetype in container")
            )
        }

        // Any mimetype text starting with application/epub+zip is accepted. The returns inside
        // onSuccess and onFailure leave the function directly.
        container[mimetypePath]?.read()?.onSuccess { mimetype ->
            if (mimetype != null && String(mimetype, Charsets.UTF_8).startsWith(
                    "application/epub+zip"
                )
            ) {

                return Try.success(RichieDrmTypes.format)
            } else {
                return Try.failure(ReadError.Decoding("Not a Richie DRM container"))
            }
        }?.onFailure {
            return Try.failure(it)
        }

        // Reached when the entry or its read result is null.
        return Try.failure(ReadError.Decoding("Could not read mimetype"))
    }
}

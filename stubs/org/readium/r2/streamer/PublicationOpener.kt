// Stand-in for readium kotlin-toolkit's streamer (org.readium.r2.streamer), which no registry
// serves. Written for this app's calls only: opens an EPUB asset as a Publication by reading its
// container document, package document (metadata, manifest, spine) and navigation document.
package org.readium.r2.streamer

import org.readium.r2.shared.publication.Publication
import org.readium.r2.shared.util.Error
import org.readium.r2.shared.util.Try
import org.readium.r2.shared.util.asset.Asset
import org.readium.r2.streamer.parser.DefaultPublicationParser

class PublicationOpener(private val parser: DefaultPublicationParser) {
    sealed class OpenError(override val message: String, override val cause: Error?) : Error {
        class FormatNotSupported(cause: Error? = null) : OpenError("Not an EPUB publication", cause)
        class Reading(cause: Error) : OpenError("The publication could not be read", cause)
    }

    /** The publication in [asset]; no credentials or user interaction are used on this path. */
    suspend fun open(
        asset: Asset,
        @Suppress("UNUSED_PARAMETER") credentials: String?,
        @Suppress("UNUSED_PARAMETER") allowUserInteraction: Boolean,
    ): Try<Publication, OpenError> = parser.parse(asset)
}

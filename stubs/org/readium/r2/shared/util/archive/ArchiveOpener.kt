// Stand-in for readium kotlin-toolkit's ArchiveOpener (org.readium.r2.shared.util.archive), which
// no registry serves. Written for this app's calls only: opens bytes as an archive of entries.
package org.readium.r2.shared.util.archive

import org.readium.r2.shared.util.Error
import org.readium.r2.shared.util.Try
import org.readium.r2.shared.util.asset.ContainerAsset
import org.readium.r2.shared.util.data.ReadError
import org.readium.r2.shared.util.data.Readable
import org.readium.r2.shared.util.format.Format

interface ArchiveOpener {
    /** Opens [source] as an archive of the known [format]. */
    suspend fun open(format: Format, source: Readable): Try<ContainerAsset, OpenError>

    /** Opens [source] when its bytes are an archive this opener reads, finding the format. */
    suspend fun sniffOpen(source: Readable): Try<ContainerAsset, SniffOpenError>

    sealed class OpenError(override val message: String, override val cause: Error?) : Error {
        class FormatNotSupported(val format: Format) : OpenError("Format not supported: $format", null)
        class Reading(override val cause: ReadError) : OpenError("Reading failed", cause)
    }

    sealed class SniffOpenError(override val message: String, override val cause: Error?) : Error {
        data object NotRecognized : SniffOpenError("Not an archive this opener reads", null)
        class Reading(override val cause: ReadError) : SniffOpenError("Reading failed", cause)
    }
}

/*
 * Readium archive opener for ZIP sources that need the given iv and key. Only sniffOpen does work.
 * It opens the source as a plain ZIP and wraps that container in RichieDrmZipContainer with the iv
 * and key. RichieDrmSniffer then decides the format from the wrapped container.
 */
package fi.selbenix.booklibraryui.epub3

import org.readium.r2.shared.util.Try
import org.readium.r2.shared.util.archive.ArchiveOpener
import org.readium.r2.shared.util.asset.ContainerAsset
import org.readium.r2.shared.util.data.ReadError
import org.readium.r2.shared.util.data.Readable
import org.readium.r2.shared.util.format.Format
import org.readium.r2.shared.util.zip.ZipArchiveOpener

class RichieDrmArchiveOpener(private val iv: String, private val key: String) : ArchiveOpener {
    override suspend fun open(
        format: Format,
        source: Readable
    ): Try<ContainerAsset, ArchiveOpener.OpenError> {
        // Every call is rejected with an UnsupportedOperation read error, so this opener only
        // contributes through sniffOpen.
        return Try.failure(
            ArchiveOpener.OpenError.Reading(
                ReadError.UnsupportedOperation("")
            )
        )
    }

    override suspend fun sniffOpen(
        source: Readable
    ): Try<ContainerAsset, ArchiveOpener.SniffOpenError> {
        // delegate to the zip archive opener
        val wrapped =
            ZipArchiveOpener().sniffOpen(source).getOrElse { return Try.failure(it) }

        val container = RichieDrmZipContainer(wrapped.container, iv, key)

        val sniffResult = RichieDrmSniffer().sniffContainer(
            wrapped.format,
            container
        )

        // On success the asset exposes the wrapped container rather than the raw ZIP.
        return when (sniffResult) {
            is Try.Success -> Try.success(
                ContainerAsset(sniffResult.value, container)
            )
            is Try.Failure -> {
                sniffResult.failureOrNull()
                // When sniffing fails, the underlying ZIP is closed and the specific error is
                // reported as NotRecognized.
                wrapped.container.close()
                Try.failure(
                    ArchiveOpener.SniffOpenError.NotRecognized
                )
            }
        }
    }
}

// Stand-in for readium kotlin-toolkit's ZipArchiveOpener (org.readium.r2.shared.util.zip), which no
// registry serves. Written for this app's calls only: reads a ZIP archive's entries with
// java.util.zip, inflating every entry when the archive is opened.
package org.readium.r2.shared.util.zip

import java.io.ByteArrayInputStream
import java.util.zip.ZipFile
import java.util.zip.ZipInputStream
import org.readium.r2.shared.util.Try
import org.readium.r2.shared.util.Url
import org.readium.r2.shared.util.archive.ArchiveOpener
import org.readium.r2.shared.util.asset.ContainerAsset
import org.readium.r2.shared.util.asset.FileResource
import org.readium.r2.shared.util.data.Container
import org.readium.r2.shared.util.data.ReadError
import org.readium.r2.shared.util.data.Readable
import org.readium.r2.shared.util.format.Format
import org.readium.r2.shared.util.resource.BytesResource
import org.readium.r2.shared.util.resource.Resource

class ZipArchiveOpener : ArchiveOpener {
    /**
     * Any format is accepted and kept on the asset, unlike readium's opener, which gives
     * FormatNotSupported for a format that is not ZIP-based.
     */
    override suspend fun open(format: Format, source: Readable): Try<ContainerAsset, ArchiveOpener.OpenError> =
        when (val opened = sniffOpen(source)) {
            is Try.Success -> Try.success(ContainerAsset(format, opened.value.container))
            is Try.Failure -> Try.failure(
                (opened.value as? ArchiveOpener.SniffOpenError.Reading)?.let { ArchiveOpener.OpenError.Reading(it.cause) }
                    ?: ArchiveOpener.OpenError.FormatNotSupported(format)
            )
        }

    override suspend fun sniffOpen(source: Readable): Try<ContainerAsset, ArchiveOpener.SniffOpenError> {
        val entries = LinkedHashMap<String, ByteArray>()
        try {
            if (source is FileResource) {
                ZipFile(source.file).use { zip ->
                    for (entry in zip.entries()) {
                        if (!entry.isDirectory) entries[entry.name] = zip.getInputStream(entry).use { it.readBytes() }
                    }
                }
            } else {
                val bytes = when (val read = source.read()) {
                    is Try.Success -> read.value
                    is Try.Failure -> return Try.failure(ArchiveOpener.SniffOpenError.Reading(read.value))
                }
                ZipInputStream(ByteArrayInputStream(bytes)).use { zip ->
                    generateSequence { zip.nextEntry }.forEach { entry ->
                        if (!entry.isDirectory) entries[entry.name] = zip.readBytes()
                    }
                }
            }
        } catch (e: java.util.zip.ZipException) {
            return Try.failure(ArchiveOpener.SniffOpenError.NotRecognized)
        } catch (e: java.io.IOException) {
            return Try.failure(ArchiveOpener.SniffOpenError.Reading(ReadError.Access(e)))
        }
        if (entries.isEmpty()) return Try.failure(ArchiveOpener.SniffOpenError.NotRecognized)
        return Try.success(ContainerAsset(Format.ZIP, ZipContainer(entries)))
    }

    /** The archive's entries by path, inflated when the archive was opened. */
    private class ZipContainer(private val bytes: Map<String, ByteArray>) : Container<Resource> {
        override val entries: Set<Url> = bytes.keys.map { Url(it) }.toSet()

        override fun get(url: Url): Resource? =
            entries.firstOrNull { it.isEquivalent(url) }?.let { BytesResource(bytes.getValue(it.toString())) }

        override fun close() {}
    }
}

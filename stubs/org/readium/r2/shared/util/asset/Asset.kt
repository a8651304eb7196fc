// Stand-in for readium kotlin-toolkit's assets (org.readium.r2.shared.util.asset), which no
// registry serves. Written for this app's calls only: a file opened as a single resource or as an
// archive, with its format, the retriever that opens it and the sniffer that tells EPUBs apart.
package org.readium.r2.shared.util.asset

import android.content.ContentResolver
import java.io.File
import java.io.RandomAccessFile
import org.readium.r2.shared.util.AbsoluteUrl
import org.readium.r2.shared.util.Error
import org.readium.r2.shared.util.ThrowableError
import org.readium.r2.shared.util.Try
import org.readium.r2.shared.util.Url
import org.readium.r2.shared.util.archive.ArchiveOpener
import org.readium.r2.shared.util.data.Container
import org.readium.r2.shared.util.data.ReadError
import org.readium.r2.shared.util.format.Format
import org.readium.r2.shared.util.format.FormatHints
import org.readium.r2.shared.util.format.FormatSniffer
import org.readium.r2.shared.util.RelativeUrl
import org.readium.r2.shared.util.data.Readable
import org.readium.r2.shared.util.http.DefaultHttpClient
import org.readium.r2.shared.util.resource.Resource
import org.readium.r2.shared.util.zip.ZipArchiveOpener

sealed class Asset : AutoCloseable {
    abstract val format: Format
}

class ResourceAsset(override val format: Format, val resource: Resource) : Asset() {
    override fun close() = resource.close()
}

class ContainerAsset(override val format: Format, val container: Container<Resource>) : Asset() {
    override fun close() = container.close()
}

/** A local file read through random access. */
class FileResource(val file: File) : Resource {
    override val sourceUrl: AbsoluteUrl? = Url(file.toURI().toString())

    override suspend fun length(): Try<Long, ReadError> =
        if (file.isFile) Try.success(file.length()) else Try.failure(ReadError.Access(java.io.FileNotFoundException(file.path)))

    override suspend fun read(range: LongRange?): Try<ByteArray, ReadError> = try {
        RandomAccessFile(file, "r").use { raf ->
            val first = (range?.first ?: 0L).coerceIn(0L, raf.length())
            val end = ((range?.last ?: Long.MAX_VALUE - 1) + 1).coerceIn(first, raf.length())
            val bytes = ByteArray((end - first).toInt())
            raf.seek(first)
            raf.readFully(bytes)
            Try.success(bytes)
        }
    } catch (e: java.io.IOException) {
        Try.failure(ReadError.Access(e))
    }

    override fun close() {}
}

/** Makes resources for local files; content and http addresses are not on this app's path. */
class DefaultResourceFactory(
    @Suppress("unused") private val contentResolver: ContentResolver,
    @Suppress("unused") private val httpClient: DefaultHttpClient,
) {
    /**
     * Always a FileResource. The content resolver and HTTP client go unused here, unlike readium's
     * factory, which reads content and http addresses through them.
     */
    fun create(file: File): Resource = FileResource(file)
}

/** Tries the given openers first, then plain ZIP. */
class DefaultArchiveOpener(additionalOpeners: List<ArchiveOpener> = emptyList()) : ArchiveOpener {
    private val openers = additionalOpeners + ZipArchiveOpener()

    override suspend fun open(format: Format, source: org.readium.r2.shared.util.data.Readable): Try<ContainerAsset, ArchiveOpener.OpenError> {
        for (opener in openers) {
            val result = opener.open(format, source)
            if (result is Try.Success || result.failureOrNull() !is ArchiveOpener.OpenError.FormatNotSupported) return result
        }
        return Try.failure(ArchiveOpener.OpenError.FormatNotSupported(format))
    }

    override suspend fun sniffOpen(source: org.readium.r2.shared.util.data.Readable): Try<ContainerAsset, ArchiveOpener.SniffOpenError> {
        for (opener in openers) {
            val result = opener.sniffOpen(source)
            if (result.failureOrNull() != ArchiveOpener.SniffOpenError.NotRecognized) return result
        }
        return Try.failure(ArchiveOpener.SniffOpenError.NotRecognized)
    }
}

/** Opens a file as an archive when it is one, else as a single resource, and finds its format. */
class AssetRetriever(
    private val resourceFactory: DefaultResourceFactory,
    private val archiveOpener: ArchiveOpener,
    private val formatSniffer: FormatSniffer,
) {
    sealed class RetrieveError(override val message: String, override val cause: Error?) : Error {
        class FormatNotSupported(cause: Error?) : RetrieveError("Format not supported", cause)
        class Reading(override val cause: ReadError) : RetrieveError("Reading failed", cause)
    }

    suspend fun retrieve(file: File): Try<Asset, RetrieveError> {
        val resource = resourceFactory.create(file)
        resource.length().failureOrNull()?.let { return Try.failure(RetrieveError.Reading(it)) }
        val hinted = formatSniffer.sniffHints(FormatHints(fileExtensions = listOf(file.extension.lowercase())))
        return when (val opened = archiveOpener.sniffOpen(resource)) {
            is Try.Success -> {
                val asset = opened.value
                when (val sniffed = formatSniffer.sniffContainer(asset.format, asset.container)) {
                    is Try.Success -> Try.success(ContainerAsset(sniffed.value, asset.container))
                    is Try.Failure -> Try.failure(RetrieveError.Reading(sniffed.value))
                }
            }
            is Try.Failure -> when (val error = opened.value) {
                is ArchiveOpener.SniffOpenError.Reading -> Try.failure(RetrieveError.Reading(error.cause))
                // A file that is not an archive is typed only by its extension here, unlike
                // readium's retriever, which also reads the file's bytes to find its format.
                ArchiveOpener.SniffOpenError.NotRecognized ->
                    hinted?.let { Try.success(ResourceAsset(it, resource)) }
                        ?: Try.failure(RetrieveError.FormatNotSupported(ThrowableError(IllegalArgumentException(file.name))))
            }
        }
    }
}

/** Recognises a ZIP archive as an EPUB when its "mimetype" entry says so. */
class DefaultFormatSniffer : FormatSniffer {
    /**
     * Only EPUB and ZIP are known here, and any other file gives null. Readium's
     * DefaultFormatSniffer also recognises PDF, audiobooks, comics and other formats.
     */
    override fun sniffHints(hints: FormatHints): Format? = when {
        "application/epub+zip" in hints.mediaTypes || "epub" in hints.fileExtensions -> Format.EPUB
        "application/zip" in hints.mediaTypes || "zip" in hints.fileExtensions -> Format.ZIP
        else -> null
    }

    override suspend fun sniffContainer(format: Format, container: Container<Readable>): Try<Format, ReadError> {
        if (format.isEpub) return Try.success(format)
        val mimetype = container[RelativeUrl("mimetype")] ?: return Try.success(format)
        val bytes = when (val read = mimetype.read()) {
            is Try.Success -> read.value
            is Try.Failure -> return Try.failure(read.value)
        }
        return Try.success(if (String(bytes, Charsets.US_ASCII).trim() == "application/epub+zip") Format.EPUB else format)
    }
}

/*
 * Opens a local EPUB file with Readium and caches the opened publication, together with its EPUB
 * navigator factory, under a Guid. preparePublication does the work in order. It builds an asset
 * retriever, which uses RichieDrmArchiveOpener when the metadata carries both iv and key. It then
 * retrieves the file as an asset, opens it into a publication and stores the result.
 * readiumRequirements returns an entry only after a successful prepare. clearCachedRequirements
 * drops the entry, so the next prepare reopens the file.
 */
package fi.selbenix.booklibraryui.epub3

import android.content.Context
import fi.selbenix.common.Guid
import fi.selbenix.common.Log
import java.io.File
import org.readium.r2.navigator.epub.EpubNavigatorFactory
import org.readium.r2.shared.ExperimentalReadiumApi
import org.readium.r2.shared.util.Try
import org.readium.r2.shared.util.asset.AssetRetriever
import org.readium.r2.shared.util.asset.DefaultArchiveOpener
import org.readium.r2.shared.util.asset.DefaultFormatSniffer
import org.readium.r2.shared.util.asset.DefaultResourceFactory
import org.readium.r2.shared.util.http.DefaultHttpClient
import org.readium.r2.streamer.PublicationOpener
import org.readium.r2.streamer.parser.DefaultPublicationParser

class ReadiumBridge(private val context: Context) {
    private val httpClient = DefaultHttpClient()

    /**
     * An entry exists only after preparePublication has succeeded for that Guid.
     */
    private val cachedPubs = mutableMapOf<Guid, ReadiumRequirements>()

    fun clearCachedRequirements(guid: Guid) {
        cachedPubs.remove(guid)
    }

    @OptIn(ExperimentalReadiumApi::class)
    suspend fun preparePublication(guid: Guid, file: File, metadata: Epub3Metadata): Boolean {
        // An already cached Guid returns true without reopening, even if file or metadata differ
        // from the first call; clear it first to force a reopen.
        if (cachedPubs[guid] != null) {
            return true
        }

        val resourceFactory = DefaultResourceFactory(
            context.contentResolver,
            DefaultHttpClient()
        )

        // The custom opener is installed only when both iv and key are non-null; if either is
        // missing the list is empty.
        val archiveOpeners = if (metadata.iv != null && metadata.key != null) {
            listOf(RichieDrmArchiveOpener(metadata.iv, metadata.key))
        } else {
            listOf()
        }

        val archiveOpener = DefaultArchiveOpener(archiveOpeners)

        val formatSniffer = DefaultFormatSniffer()

        val assetRetriever = AssetRetriever(
            resourceFactory,
            archiveOpener,
            formatSniffer
        )

        // A retrieval failure is logged and reported as false, and the cache is left untouched.
        val asset = when (val getResult = assetRetriever.retrieve(file)) {
            is Try.Success -> getResult.value
            is Try.Failure -> {
                Log.error("Could not get asset: ${getResult.value}, ${getResult.value.cause}")
                return false
            }
        }

        val parser = DefaultPublicationParser(
            context = context,
            httpClient = httpClient,
            assetRetriever = assetRetriever,
            pdfFactory = null
        )

        val opener = PublicationOpener(
            parser
        )

        // No credentials are passed and user interaction is disallowed, so opening cannot prompt
        // for input.
        val openResult = opener.open(asset, null, allowUserInteraction = false)

        return when (openResult) {
            is Try.Success -> {
                val pub = openResult.value
                val navigationFactory = EpubNavigatorFactory(pub)
                // The publication and its navigator factory are cached together, so later
                // readiumRequirements calls reuse both.
                cachedPubs[guid] = ReadiumRequirements(pub, navigationFactory)
                return true
            }
            is Try.Failure -> {
                Log.error("Could not get publication: ${openResult.value}, ${openResult.value.cause}")
                // On failure the asset is closed because nothing keeps it; on success it is left
                // open.
                asset.close()
                return false
            }
        }
    }

    /**
     * Returns null for any Guid not prepared successfully or since cleared.
     */
    fun readiumRequirements(guid: Guid): ReadiumRequirements? {
        return cachedPubs[guid]
    }
}

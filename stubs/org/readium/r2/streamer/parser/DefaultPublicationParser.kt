// Stand-in for readium kotlin-toolkit's DefaultPublicationParser (org.readium.r2.streamer.parser),
// which no registry serves. Written for this app's calls only: parses an EPUB archive's
// META-INF/container.xml, its package document and its table of contents (EPUB 3 nav document,
// else the NCX).
package org.readium.r2.streamer.parser

import android.content.Context
import java.io.ByteArrayInputStream
import javax.xml.parsers.DocumentBuilderFactory
import org.readium.r2.shared.publication.Layout
import org.readium.r2.shared.publication.Link
import org.readium.r2.shared.publication.Manifest
import org.readium.r2.shared.publication.Metadata
import org.readium.r2.shared.publication.Publication
import org.readium.r2.shared.util.Try
import org.readium.r2.shared.util.Url
import org.readium.r2.shared.util.asset.Asset
import org.readium.r2.shared.util.asset.AssetRetriever
import org.readium.r2.shared.util.asset.ContainerAsset
import org.readium.r2.shared.util.data.Container
import org.readium.r2.shared.util.data.ReadError
import org.readium.r2.shared.util.http.DefaultHttpClient
import org.readium.r2.shared.util.resource.Resource
import org.readium.r2.streamer.PublicationOpener.OpenError
import org.w3c.dom.Document
import org.w3c.dom.Element

class DefaultPublicationParser(
    @Suppress("unused") private val context: Context,
    @Suppress("unused") private val httpClient: DefaultHttpClient,
    @Suppress("unused") private val assetRetriever: AssetRetriever,
    @Suppress("unused") private val pdfFactory: Any?,
) {
    private class ParseException(message: String) : Exception(message)

    suspend fun parse(asset: Asset): Try<Publication, OpenError> {
        /**
         * Only EPUB archives are parsed here, and every other asset gives FormatNotSupported.
         * Readium's parser also opens PDF, CBZ, audiobook and Readium package assets.
         */
        if (asset !is ContainerAsset || !asset.format.isEpub) return Try.failure(OpenError.FormatNotSupported())
        val container = asset.container
        return try {
            val containerXml = container.xml(Url("META-INF/container.xml"))
            val opfPath = containerXml.elements("rootfile").firstOrNull()?.getAttribute("full-path")?.ifEmpty { null }
                ?: throw ParseException("No rootfile in META-INF/container.xml")
            val opfUrl = Url(opfPath)
            val opf = container.xml(opfUrl)

            val items = opf.elements("item").associate { item ->
                item.getAttribute("id") to Triple(
                    opfUrl.resolve(item.getAttribute("href")),
                    item.getAttribute("media-type").ifEmpty { null },
                    item.getAttribute("properties").split(' '),
                )
            }
            val readingOrder = opf.elements("itemref").mapNotNull { items[it.getAttribute("idref")] }
                .map { (href, type, _) -> Link(href, type) }
            val resources = items.values.map { (href, type, _) -> Link(href, type) }
                .filter { link -> readingOrder.none { it.href == link.href } }

            val title = opf.elements("title").firstOrNull()?.textContent?.trim()
            val fixed = opf.elements("meta").any {
                it.getAttribute("property") == "rendition:layout" && it.textContent.trim() == "pre-paginated"
            }

            val navItem = items.values.firstOrNull { "nav" in it.third }
            val ncxItem = opf.elements("spine").firstOrNull()?.getAttribute("toc")?.let { items[it] }
            val toc = when {
                // Only the nav with epub:type toc is read. Readium's parser also keeps the
                // page-list and landmarks navs, which are dropped here.
                navItem != null -> container.xml(navItem.first).let { nav ->
                    nav.elements("nav").firstOrNull { it.getAttribute("epub:type") == "toc" || it.getAttributeNS(EPUB_NS, "type") == "toc" }
                        ?.let { navList(it, navItem.first) }
                } ?: emptyList()
                ncxItem != null -> container.xml(ncxItem.first).elements("navMap").firstOrNull()
                    ?.let { ncxList(it, ncxItem.first) } ?: emptyList()
                else -> emptyList()
            }

            // Metadata holds only the title and layout, unlike readium's EPUB parser, which also
            // reads authors, language, identifiers, reading progression and more.
            val manifest = Manifest(Metadata(title, if (fixed) Layout.FIXED else Layout.REFLOWABLE), readingOrder, resources, toc)
            Try.success(Publication(manifest, container))
        } catch (e: ParseException) {
            Try.failure(OpenError.Reading(ReadError.Decoding(e)))
        } catch (e: org.xml.sax.SAXException) {
            Try.failure(OpenError.Reading(ReadError.Decoding(e)))
        } catch (e: ReadFailure) {
            Try.failure(OpenError.Reading(e.error))
        }
    }

    private class ReadFailure(val error: ReadError) : Exception(error.message)

    private suspend fun Container<Resource>.xml(url: Url): Document {
        val resource = this[url] ?: throw ParseException("Missing $url")
        val bytes = when (val read = resource.read()) {
            is Try.Success -> read.value
            is Try.Failure -> throw ReadFailure(read.value)
        }
        val factory = DocumentBuilderFactory.newInstance().apply { isNamespaceAware = true }
        return factory.newDocumentBuilder().parse(ByteArrayInputStream(bytes))
    }

    private fun Document.elements(localName: String): List<Element> =
        getElementsByTagNameNS("*", localName).let { nodes -> (0 until nodes.length).map { nodes.item(it) as Element } }

    private fun Element.childElements(localName: String): List<Element> =
        (0 until childNodes.length).mapNotNull { childNodes.item(it) as? Element }.filter { it.localName == localName }

    /** Entries of an EPUB 3 nav: each <li> holds an <a> (or <span>) and may nest an <ol>. */
    private fun navList(parent: Element, base: Url): List<Link> {
        val ol = parent.childElements("ol").firstOrNull() ?: return emptyList()
        return ol.childElements("li").mapNotNull { li ->
            val anchor = li.childElements("a").firstOrNull()
            val label = (anchor ?: li.childElements("span").firstOrNull())?.textContent?.trim()
            val href = anchor?.getAttribute("href")?.ifEmpty { null } ?: return@mapNotNull null
            Link(base.resolve(href), title = label, children = navList(li, base))
        }
    }

    /** Entries of an NCX navMap: each navPoint has a label, a content src and nested navPoints. */
    private fun ncxList(parent: Element, base: Url): List<Link> =
        parent.childElements("navPoint").mapNotNull { point ->
            val src = point.childElements("content").firstOrNull()?.getAttribute("src")?.ifEmpty { null }
                ?: return@mapNotNull null
            val label = point.childElements("navLabel").firstOrNull()?.textContent?.trim()
            Link(base.resolve(src), title = label, children = ncxList(point, base))
        }

    private companion object {
        const val EPUB_NS = "http://www.idpf.org/2007/ops"
    }
}

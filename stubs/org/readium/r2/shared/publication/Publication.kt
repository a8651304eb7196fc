// Stand-in for readium kotlin-toolkit's Publication model (org.readium.r2.shared.publication), which
// no registry serves. Written for this app's calls only: an opened EPUB's title and layout, its
// reading order (spine), table of contents and resources, and locators for its links.
package org.readium.r2.shared.publication

import org.readium.r2.shared.util.Url
import org.readium.r2.shared.util.data.Container
import org.readium.r2.shared.util.resource.Resource

enum class Layout { REFLOWABLE, FIXED }

/** A resource of the publication or an entry of its table of contents ([children] nest below it). */
data class Link(
    val href: Url,
    val mediaType: String? = null,
    val title: String? = null,
    val children: List<Link> = emptyList(),
) {
    fun url(): Url = href
}

data class Metadata(val title: String?, val layout: Layout = Layout.REFLOWABLE)

data class Manifest(
    val metadata: Metadata,
    val readingOrder: List<Link>,
    val resources: List<Link>,
    val tableOfContents: List<Link>,
) {
    /** The reading-order item or resource at [href], ignoring a fragment. */
    fun linkWithHref(href: Url): Link? =
        (readingOrder + resources).firstOrNull { it.href.isEquivalent(href) }

    /**
     * Where [link] points: its resource, at the fragment when it has one, else at the start. Null
     * when no resource of the publication stands at its href.
     */
    fun locatorFromLink(link: Link): Locator? {
        val resource = linkWithHref(link.href) ?: return null
        val fragment = link.href.fragment
        return Locator(
            href = link.href.removeFragment(),
            type = resource.mediaType ?: return null,
            title = resource.title ?: link.title,
            locations = Locator.Locations(
                fragments = listOfNotNull(fragment),
                progression = if (fragment == null) 0.0 else null,
            ),
        )
    }
}

class Publication(val manifest: Manifest, private val container: Container<Resource>) : AutoCloseable {
    val metadata: Metadata get() = manifest.metadata
    val readingOrder: List<Link> get() = manifest.readingOrder
    val tableOfContents: List<Link> get() = manifest.tableOfContents

    fun locatorFromLink(link: Link): Locator? = manifest.locatorFromLink(link)

    /** The resource at [href] in the publication's archive. */
    fun get(href: Url): Resource? = container[href.removeFragment()]

    override fun close() = container.close()
}

// Stand-in for readium kotlin-toolkit's Container (org.readium.r2.shared.util.data), which no
// registry serves. Written for this app's calls only: entries of an archive, found by their path.
package org.readium.r2.shared.util.data

import org.readium.r2.shared.util.Url

interface Container<out E : Readable> : AutoCloseable {
    val entries: Set<Url>

    /** Null when no entry stands at [url]. */
    operator fun get(url: Url): E?

    operator fun contains(url: Url): Boolean = entries.any { it.isEquivalent(url) }

    override fun close()
}

// Stand-in for readium kotlin-toolkit's Url (org.readium.r2.shared.util), which no registry serves.
// Written for this app's calls only: a resource address in a publication, compared by its path.
package org.readium.r2.shared.util

import android.net.Uri
import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
class Url(private val value: String) : Parcelable {
    /**
     * True when both point at the same resource: the same decoded path, ignoring a fragment and a
     * leading "/" (table of contents entries name chapters as "text/ch1.xhtml#part").
     */
    fun isEquivalent(other: Url?): Boolean = other != null && normalizedPath == other.normalizedPath

    /** The part after "#", or null when there is none. */
    val fragment: String?
        get() = value.substringAfter('#', "").ifEmpty { null }

    fun removeFragment(): Url = Url(value.substringBefore('#'))

    /** [relative] taken against this address's folder: "OEBPS/content.opf" and "text/a.xhtml" give "OEBPS/text/a.xhtml". */
    fun resolve(relative: String): Url {
        if (relative.contains("://")) return Url(relative)
        val parts = value.substringBefore('#').substringBeforeLast('/', "").split('/').filter { it.isNotEmpty() }.toMutableList()
        for (part in relative.split('/')) {
            when (part) {
                "", "." -> {}
                ".." -> if (parts.isNotEmpty()) parts.removeAt(parts.size - 1)
                else -> parts.add(part)
            }
        }
        return Url(parts.joinToString("/"))
    }

    private val normalizedPath: String
        get() = (Uri.decode(value.substringBefore('#')) ?: "").removePrefix("/")

    override fun equals(other: Any?): Boolean = other is Url && value == other.value

    override fun hashCode(): Int = value.hashCode()

    override fun toString(): String = value

    companion object {
        /** Null for a blank string, which names no resource. */
        operator fun invoke(value: String): Url? = if (value.isBlank()) null else Url(value)
    }
}

/** An address with a scheme, such as a file's "file:///..." (readium keeps it as its own type). */
typealias AbsoluteUrl = Url

/** An address inside a publication, such as "OEBPS/content.opf". */
typealias RelativeUrl = Url

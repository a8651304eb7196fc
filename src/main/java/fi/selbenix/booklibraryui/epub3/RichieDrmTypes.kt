package fi.selbenix.booklibraryui.epub3

import org.readium.r2.shared.util.format.Format

/**
 * The format RichieDrmSniffer gives an archive whose entries are encrypted with the book's key:
 * an EPUB once RichieDrmZipContainer has decrypted them.
 */
object RichieDrmTypes {
    val format = Format("application/epub+zip", "epub", isEpub = true)
}

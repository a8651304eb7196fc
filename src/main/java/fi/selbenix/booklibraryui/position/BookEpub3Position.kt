/*
 * Pairs a book's Guid with an Epub3Locator reading location.
 */
package fi.selbenix.booklibraryui.position

import fi.selbenix.booklibraryui.epub3.Epub3Locator
import fi.selbenix.common.Guid

data class BookEpub3Position(val guid: Guid, val locator: Epub3Locator)

package fi.selbenix.booklibraryui.controllers

import fi.selbenix.booklibraryui.audiobooks.Position
import fi.selbenix.booklibraryui.books.PositionMarker
import fi.selbenix.booklibraryui.epub3.Epub3Locator
import fi.selbenix.common.Guid

/**
 * A position callback together with whether it wants continuous updates.
 */
data class PositionUpdate(val continuousUpdates: Boolean, val callback: (Guid, PositionMarker?, Position?, Epub3Locator?) -> Unit)

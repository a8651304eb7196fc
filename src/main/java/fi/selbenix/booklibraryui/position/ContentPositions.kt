/*
 * Wraps the list of ContentPosition entries.
 */
package fi.selbenix.booklibraryui.position

data class ContentPositions(val positions: List<ContentPosition>)

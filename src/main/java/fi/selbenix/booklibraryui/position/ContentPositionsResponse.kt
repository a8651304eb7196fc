/*
 * Holds the parsed positions alongside the raw response string and an optional etag.
 */
package fi.selbenix.booklibraryui.position

data class ContentPositionsResponse(val contentPositions: ContentPositions, val response: String, val etag: String?)

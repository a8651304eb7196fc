/*
 * Pairs the server's content positions with its etag, which may be null.
 */
package fi.selbenix.booklibraryui.position

data class ServerState(val contentPositions: ContentPositions, val etag: String?)

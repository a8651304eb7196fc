/*
 * Maps each media kind to and from its string form. fromString reverses stringValue, and any
 * unknown or null string falls back to BOOK.
 */
package fi.selbenix.booklibraryui.feed

enum class MediaKind {
    BOOK,
    ALBUM,
    PLAYLIST,
    PODCAST,
    ;

    fun stringValue(): String {
        return when (this) {
            BOOK -> "book"
            ALBUM -> "album"
            PLAYLIST -> "playlist"
            // PODCAST alone has a string that differs from its lowercase name.
            PODCAST -> "podcast_episode"
        }
    }

    companion object {
        internal fun fromString(value: String?): MediaKind {
            return when (value) {
                "book" -> BOOK
                "album" -> ALBUM
                "playlist" -> PLAYLIST
                "podcast_episode" -> PODCAST
                else -> BOOK // Fail safety, returning always a nonnull kind
            }
        }
    }
}

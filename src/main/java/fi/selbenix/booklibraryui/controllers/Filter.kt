/*
 * Lists the filters the library UI can apply and maps each one to a string key for configuration
 * and to its icon and title resources. fromConfigKey reverses configKey, so the keys must stay
 * unique and in step with the constants.
 */
package fi.selbenix.booklibraryui.controllers

import fi.selbenix.booklibraryui.R

enum class Filter {
    ALL,
    AUDIOBOOKS,
    EBOOKS,
    CURRENTLY_READING,
    COMPLETED,
    DOWNLOADED,
    MUSIC,
    PLAYLISTS,
    PODCASTS,
    UPCOMING;

    /**
     * The when expressions are exhaustive, so a new constant fails to compile until it is added to
     * each of the three mappings.
     */
    val configKey: String
        get() =
            when (this) {
                ALL -> "all"
                AUDIOBOOKS -> "audiobooks"
                EBOOKS -> "ebooks"
                CURRENTLY_READING -> "currently_reading"
                COMPLETED -> "completed"
                DOWNLOADED -> "downloaded"
                MUSIC -> "music"
                PLAYLISTS -> "playlists"
                PODCASTS -> "podcasts"
                UPCOMING -> "upcoming"
            }

    internal val imageResourceId: Int
        get() =
            when (this) {
                ALL -> R.drawable.booklibraryui_filter_all
                AUDIOBOOKS -> R.drawable.booklibraryui_filter_audiobooks
                EBOOKS -> R.drawable.booklibraryui_filter_books
                CURRENTLY_READING -> R.drawable.booklibraryui_filter_currently_reading
                COMPLETED -> R.drawable.booklibraryui_filter_completed
                DOWNLOADED -> R.drawable.booklibraryui_filter_downloaded
                MUSIC -> R.drawable.booklibraryui_filter_music
                PLAYLISTS -> R.drawable.booklibraryui_filter_playlists
                PODCASTS -> R.drawable.booklibraryui_filter_podcasts
                UPCOMING -> R.drawable.booklibraryui_filter_upcoming
            }

    internal val titleResourceId: Int
        get() =
            when (this) {
                ALL -> R.string.booklibraryui_filter_all
                AUDIOBOOKS -> R.string.booklibraryui_filter_audiobooks
                EBOOKS -> R.string.booklibraryui_filter_epubs
                CURRENTLY_READING -> R.string.booklibraryui_filter_currently_reading
                COMPLETED -> R.string.booklibraryui_filter_completed
                DOWNLOADED -> R.string.booklibraryui_filter_downloaded
                MUSIC -> R.string.booklibraryui_filter_music
                PLAYLISTS -> R.string.booklibraryui_filter_playlists
                PODCASTS -> R.string.booklibraryui_filter_podcasts
                UPCOMING -> R.string.booklibraryui_filter_upcoming
            }

    companion object {
        /**
         * Uses an exact, case-sensitive match. "currently_reading" gives CURRENTLY_READING, while
         * "Music" or an unknown key gives null.
         */
        fun fromConfigKey(configKey: String): Filter? = entries.firstOrNull { it.configKey == configKey }
    }
}

package fi.selbenix.booklibraryui.playlists

/**
 * What a download toggle did: started or resumed, stopped a running download, found the audiobook
 * already downloaded, or found no such audiobook.
 */
enum class DownloadStartResult {
    Started,
    Stopped,
    Downloaded,
    AudiobookNotFoundError,
}

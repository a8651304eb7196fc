/*
 * States of a download: not downloaded, in progress with a progress value, or finished.
 */
package fi.selbenix.booklibraryui.viewmodel

sealed class DownloadState {
    object NotDownloaded: DownloadState()
    data class Downloading(val progress: Int): DownloadState()
    object Downloaded: DownloadState()
}

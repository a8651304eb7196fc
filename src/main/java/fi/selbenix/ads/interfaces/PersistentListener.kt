package fi.selbenix.ads.interfaces

import java.io.File

/** Receives the load events of every ad the AdManager loads, until it is removed. */
interface PersistentListener {
    fun onLoadStarted(identifier: String, containerDir: File)
    fun onDownloadStarted(identifier: String, containerDir: File)
    fun onDownloadProgress(identifier: String, containerDir: File, downloadedBytes: Long, expectedSize: Long)
    fun onLocalCopyStarted(identifier: String, containerDir: File)
    fun onLoaded(identifier: String, containerDir: File)
    fun onLoadFailed(identifier: String, containerDir: File)
}

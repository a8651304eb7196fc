package fi.selbenix.ads.interfaces

/** Receives a downloaded ad selector script with its etag. */
interface SlotAdSelectorDownloaderListener {
    fun onAdSelectorDownloaded(script: String, etag: String?)
}

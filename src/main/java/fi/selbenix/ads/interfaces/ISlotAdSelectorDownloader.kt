package fi.selbenix.ads.interfaces

/** Downloads the slot ad selector script. */
interface ISlotAdSelectorDownloader {
    fun download()
    fun setListener(listener: SlotAdSelectorDownloaderListener)
    fun setEtag(etag: String?)
}

package fi.selbenix.ads.interfaces

/** Tells when the slot ads that are loading have all loaded or failed. */
interface AdManagerListening {
    /** Called once, when the slot ads loading at the time of adding have ended. */
    interface SlotListener {
        fun onSlotAdsLoaded()
    }

    fun addSlotListener(listener: SlotListener)
}

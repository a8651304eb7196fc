package fi.selbenix.ads

/** Slot ad selection over the downloaded selector script. */
interface ISlotAdSelector {
    fun release()
    fun getAdList(): List<SlotAdInfo>?
}

package fi.selbenix.ads.interfaces

import fi.selbenix.ads.SlotAdFlight

/** Hands out slot ad flights. */
interface SlotAds {
    fun nextFlightForSlot(slotName: String): SlotAdFlight?
}

package fi.selbenix.swiper

import fi.selbenix.ads.AdView
import fi.selbenix.ads.SlotAdFlight

/** Gives the swiper its slot ads: the next one to show, if any, and the view that shows one. */
interface SwiperSlotAdProvider {
    fun nextFlight(): SlotAdFlight?
    fun viewForAdFlight(adFlight: SlotAdFlight): AdView
}

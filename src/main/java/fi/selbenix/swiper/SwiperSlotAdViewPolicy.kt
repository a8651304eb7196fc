package fi.selbenix.swiper

import android.content.Context
import android.view.View
import fi.selbenix.ads.SlotAdFlight
import java.util.TreeMap

/**
 * Shows the slot ads of [provider] as pages: when the reader swipes forward onto a page, the next
 * flight (if the provider has one) goes in as the page after it. A reload removes the ads.
 */
class SwiperSlotAdViewPolicy(private val provider: SwiperSlotAdProvider) : AdViewDisplayPolicy {
    /** The ad pages by swiper index. */
    private val flights = TreeMap<Int, SlotAdFlight>()

    override fun areAppearanceCallbacksDisabled(): Boolean = false

    override fun getAdViewCount(): Int = flights.size

    override fun getAdViewForPage(adIndex: Int, context: Context): View {
        val flight = flights.getValue(adIndex)
        return provider.viewForAdFlight(flight).also { flight.didDisplay() }
    }

    override fun isAdIndex(adIndex: Int): Boolean = flights.containsKey(adIndex)

    override fun onWillReloadData(bookCount: Int) {
        flights.clear()
    }

    override fun onDidReloadData() {}

    override fun onPageAppeared(swiper: Swiper, i: Int, isAd: Boolean, directionWasForward: Boolean) {
        if (isAd || !directionWasForward || isAdIndex(i + 1)) return
        val flight = provider.nextFlight() ?: return
        // The ads at or after the new page move one on.
        shiftAdIndexes(i + 1, 1)
        flights[i + 1] = flight
        swiper.insertPage(i + 1)
    }

    override fun onPageDisappeared(swiper: Swiper, i: Int, isAd: Boolean) {}

    override fun onRemovedPage(adView: View, adIndex: Int, becauseDeleted: Boolean) {
        if (becauseDeleted) flights.remove(adIndex)
    }

    override fun shiftAdIndexes(fromIndex: Int, by: Int) {
        val moved = flights.tailMap(fromIndex).toList()
        moved.forEach { flights.remove(it.first) }
        moved.forEach { flights[it.first + by] = it.second }
    }

    override fun swiperIndex(originIndex: Int): Int {
        var index = originIndex
        for (adIndex in flights.keys) if (adIndex <= index) index++ else break
        return index
    }

    override fun originIndex(swiperIndex: Int): Int = swiperIndex - flights.headMap(swiperIndex).size
}

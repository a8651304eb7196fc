/*
 * Places an AdDisplayingDataSource between the caller's data source and delegate and a SwiperView.
 * The ad source serves as both the view's data source and its delegate, and it is exposed as
 * swiper. init stores the origin source and delegate before creating the view, then hands the view
 * back to the ad source. handleEvent routes entry events to the view's quiet insert and remove
 * methods.
 */
package fi.selbenix.swiper

import android.content.Context
import fi.selbenix.ads.AdView
import fi.selbenix.ads.SlotAdFlight
import kotlinx.coroutines.flow.SharedFlow

public class SwiperViewController(context: Context, source: Swiper.DataSource, delegate: Swiper.Delegate) :
    SwiperSlotAdProvider {
    public sealed class Event {
        public data class EntriesAdded(val indexes: IntRange) : Event()
        public data class EntryRemoved(val index: Int) : Event()
        public object StateUpdated : Event()
    }

    private val context = context
    /**
     * The policy receives this controller as its SwiperSlotAdProvider.
     */
    private val adDisplayingDataSource = AdDisplayingDataSource(SwiperSlotAdViewPolicy(this))
    public val swiperView: SwiperView

    public val currentPageFlow: SharedFlow<Any?>
        get() {
            return this.swiperView.currentPageFlow
        }

    public val swiper: Swiper
        get() {
            return this.adDisplayingDataSource
        }

    init {
        this.adDisplayingDataSource.originDataSource = source
        this.adDisplayingDataSource.originDelegate = delegate
        this.swiperView = SwiperView(context, this.adDisplayingDataSource, this.adDisplayingDataSource)
        this.adDisplayingDataSource.swiper = this.swiperView
    }

    public fun handleEvent(event: Event) {
        when (event) {
            is Event.EntriesAdded -> this.swiperView.insertPagesQuietly(event.indexes)
            is Event.EntryRemoved -> this.swiperView.removePageQuietly(event.index)
            is Event.StateUpdated -> this.swiperView.notifyOfUpdateCompletion()
        }
    }

    /**
     * Returns null on every call, so this provider never offers a flight.
     */
    override fun nextFlight(): SlotAdFlight? {
        return null
    }

    public fun setSwipeEnabled(enabled: Boolean) {
        this.swiperView.setSwipeEnabled(enabled)
    }

    /**
     * Builds a new AdView with an opaque black background, configured with the given flight and
     * null as the second argument.
     */
    override fun viewForAdFlight(adFlight: SlotAdFlight): AdView {
        val view = AdView(this.context)
        view.setBackgroundColor(0xFF000000.toInt())
        view.configure(adFlight, null)
        return view
    }
}

package fi.selbenix.swiper

import android.content.Context
import android.view.View

/**
 * Decides where a swiper shows ad pages between the pages of its data source, and maps indexes
 * between the two: a swiper index counts the ad pages, an origin index does not.
 */
interface AdViewDisplayPolicy {
    /** When true, the data source's delegate hears no page appearing or disappearing. */
    fun areAppearanceCallbacksDisabled(): Boolean
    fun getAdViewCount(): Int
    fun getAdViewForPage(adIndex: Int, context: Context): View
    fun isAdIndex(adIndex: Int): Boolean
    fun onWillReloadData(bookCount: Int)
    fun onDidReloadData()
    fun onPageAppeared(swiper: Swiper, i: Int, isAd: Boolean, directionWasForward: Boolean)
    fun onPageDisappeared(swiper: Swiper, i: Int, isAd: Boolean)
    fun onRemovedPage(adView: View, adIndex: Int, becauseDeleted: Boolean)
    /** Moves the ad pages at or after swiper index [fromIndex] by [by], as an origin page goes in or out. */
    fun shiftAdIndexes(fromIndex: Int, by: Int)
    fun swiperIndex(originIndex: Int): Int
    fun originIndex(swiperIndex: Int): Int
}

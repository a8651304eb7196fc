/*
 * Wraps an edition and its ordered spreads, and converts between position indices and content
 * indices. Both conversion methods expand the spreads into positions: an Ad, Cover or Back takes
 * one position and a Spread takes two. Ad positions are left out of the content count. The page
 * size comes from the first Cover's page through the edition, with a fixed fallback, and the
 * aspect ratios are derived from it. invalidate walks the ad spreads and calls a declared
 * invalidate method by reflection on each static ad's flight.
 */
package fi.selbenix.editions.reader.editions

import android.os.Parcelable
import androidx.compose.ui.unit.IntSize
import fi.selbenix.ads.SlotAdFlight
import kotlinx.parcelize.IgnoredOnParcel
import kotlinx.parcelize.Parcelize
import java.util.UUID

@Parcelize
data class EditionsReaderModel(val edition: LegacyEdition, val spreads: List<EditionsSpreadModel>) : Parcelable {
    @IgnoredOnParcel
    val spreadsWithoutAds: List<EditionsSpreadModel> = spreads.filterNot { it.isAd }

    @IgnoredOnParcel
    val numSpreadsWithoutAds = spreadsWithoutAds.size

    @IgnoredOnParcel
    val numSpreads = spreads.size

    fun contentIndexToIndex(contentIndex: Int): Int {
        // The position list is rebuilt on every call, and true marks an ad position. For example,
        // Cover, Ad, Spread gives [false, true, false, false].
        val positionEnabled = spreads.flatMap { spread ->
            when (spread) {
                is EditionsSpreadModel.Ad -> listOf(true)
                is EditionsSpreadModel.Spread -> listOf(false, false)
                is EditionsSpreadModel.Cover,
                is EditionsSpreadModel.Back, -> listOf(false)
            }
        }

        // Ad positions are skipped when counting content positions
        var contentCount = 0
        positionEnabled.forEachIndexed { index, isAd ->
            if (!isAd) {
                // With that example, contentIndex 1 returns 2, because the ad at position 1 is
                // skipped.
                if (contentCount == contentIndex) {
                    return index
                }

                contentCount++
            }
        }

        // A contentIndex that is negative or past the last content position falls through to the
        // last position, whether or not that position is an ad.
        return positionEnabled.size - 1
    }

    fun indexToContentIndex(index: Int): Int? {
        val positionEnabled = spreads.flatMap { spread ->
            when (spread) {
                is EditionsSpreadModel.Ad -> listOf(true)
                is EditionsSpreadModel.Spread -> listOf(false, false)
                is EditionsSpreadModel.Cover,
                is EditionsSpreadModel.Back, -> listOf(false)
            }
        }

        // An index outside the position list throws. Otherwise the result counts the non-ad
        // positions before index, so with [false, true, false, false], index 3 gives 2.
        return if (positionEnabled[index]) {
            null
        } else {
            positionEnabled.take(index).count { !it }
        }
    }

    val pageSize: IntSize
        get() = (spreads.firstOrNull { it is EditionsSpreadModel.Cover } as EditionsSpreadModel.Cover?)?.let { cover ->
            edition.page(cover)?.size
        } ?: IntSize(650, 1000) // Fallback size when there is no cover

    val pageAspectRatio: Float
        get() {
            val pageSize = pageSize

            // This is float division, so the 650x1000 fallback gives 0.65, and spreadAspectRatio
            // doubles the width to give 1.3.
            return pageSize.width / pageSize.height.toFloat()
        }

    val spreadAspectRatio: Float
        get() {
            val pageSize = pageSize

            return pageSize.width * 2 / pageSize.height.toFloat()
        }

    val originalPageSize: IntSize
        get() = (spreads.firstOrNull { it is EditionsSpreadModel.Cover } as EditionsSpreadModel.Cover?)?.let { cover ->
            edition.page(cover)?.originalSize
        } ?: IntSize(650, 1000) // Fallback size when there is no cover

    val contentIds: List<UUID> get() = spreads.flatMap { it.contentIds }

    fun invalidate() {
        spreads.forEach { spread ->
            (spread as? EditionsSpreadModel.Ad)?.run {
                (ad as? EditionsAd.Static)?.run {
                    slotAdFlight?.run {
                        invalidateSlotAdFlight(this)
                    }
                }
            }
        }
    }

    /**
     * An exception from either the method lookup or the call is logged and not rethrown, so one
     * failing flight does not stop invalidate's loop.
     */
    private fun invalidateSlotAdFlight(slotAdFlight: SlotAdFlight) {
        try {
            getInvalidateSlotAdFlightMethod().run {
                isAccessible = true
                invoke(slotAdFlight)
            }
        } catch (throwable: Exception) {
            fi.selbenix.common.Log.error(throwable)
        }
    }

    @Suppress("PrivateApi")
    private fun getInvalidateSlotAdFlightMethod() = SlotAdFlight::class.java.getDeclaredMethod("invalidate")
}

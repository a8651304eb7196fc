package fi.selbenix.editions.reader.editions

import android.os.Parcelable
import fi.selbenix.ads.SlotAdFlight
import java.io.File
import kotlinx.parcelize.Parcelize

/**
 * The ad shown on an ad spread: a static ad page of the issue (by its ad id in the ads
 * container, or by a slot flight), or a dynamic ad placed between spreads.
 */
sealed class EditionsAd : Parcelable {
    @Parcelize
    data class Static(
        val adId: String?,
        val containerPath: File,
        val slotAdFlight: SlotAdFlight?,
    ) : EditionsAd()

    @Parcelize
    data class Dynamic(val slotAdFlight: SlotAdFlight) : EditionsAd()
}

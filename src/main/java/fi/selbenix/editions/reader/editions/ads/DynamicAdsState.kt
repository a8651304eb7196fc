/*
 * Keeps mutable ad bookkeeping: inserted ads, ads the user saw, the last counted id and pending
 * flights, with Parcelable code generated by @Parcelize.
 */
package fi.selbenix.editions.reader.editions.ads

import android.os.Parcelable
import fi.selbenix.ads.SlotAdFlight
import kotlinx.parcelize.Parcelize
import java.util.UUID

@Parcelize
data class DynamicAdsState(
    var insertedAds: MutableList<InsertedAd> = mutableListOf(),
    var adsSawByTheUser: MutableList<InsertedAd> = mutableListOf(),
    var lastCountedId: UUID? = null,
    var pendingFlights: MutableList<SlotAdFlight> = mutableListOf()
) : Parcelable

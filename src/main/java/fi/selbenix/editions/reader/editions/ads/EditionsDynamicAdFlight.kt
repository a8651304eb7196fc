/*
 * Pairs a slot ad flight with the name of the slot that produced it, and parcels both. The flight
 * goes through writeParcelable, which writes its class name and then its fields, and then the name
 * is written as a string. createFromParcel reads them back in that same order and throws if either
 * comes back null.
 */
package fi.selbenix.editions.reader.editions.ads

import android.os.Parcel
import android.os.Parcelable
import fi.selbenix.ads.SlotAdFlight

data class EditionsDynamicAdFlight(
    val flight: SlotAdFlight,
    val producingSlotName: String,
) : Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(
        dest: Parcel,
        flags: Int,
    ) {
        dest.writeParcelable(flight, flags)
        dest.writeString(producingSlotName)
    }

    companion object {
        @Suppress("DEPRECATION")
        @JvmField
        val CREATOR =
            object : Parcelable.Creator<EditionsDynamicAdFlight> {
                override fun createFromParcel(parcel: Parcel): EditionsDynamicAdFlight =
                    EditionsDynamicAdFlight(
                        flight = parcel.readParcelable<SlotAdFlight>(EditionsDynamicAdFlight::class.java.classLoader)!!,
                        producingSlotName = parcel.readString()!!,
                    )

                override fun newArray(size: Int): Array<EditionsDynamicAdFlight?> = arrayOfNulls(size)
            }
    }
}

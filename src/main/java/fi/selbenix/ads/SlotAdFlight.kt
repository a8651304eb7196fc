package fi.selbenix.ads

import android.os.Parcel
import android.os.Parcelable

/**
 * One showing of a slot ad: the loaded [ad] that the ad selector chose for [slotName]. The
 * selector learns whether the flight was shown ([didDisplay]) or dropped ([invalidate]); each
 * flight reports once, through the process-wide [AdManager].
 */
class SlotAdFlight internal constructor(
    val ad: Ad,
    val slotName: String,
    private var reported: Boolean = false,
) : Parcelable {

    /** Reports the flight as shown. */
    fun didDisplay() {
        if (reported) return
        reported = true
        AdManager.instance?.adDidDisplay(ad.identifier, slotName)
    }

    /** Reports an unshown flight as not shown, so the selector may pick the ad again. */
    private fun invalidate() {
        if (reported) return
        reported = true
        AdManager.instance?.adDidNotDisplay(ad.identifier, slotName)
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        ad.writeToParcel(dest, flags)
        dest.writeString(slotName)
        dest.writeInt(if (reported) 1 else 0)
    }

    override fun toString(): String = "SlotAdFlight(slot=$slotName, ad=${ad.identifier})"

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SlotAdFlight> = object : Parcelable.Creator<SlotAdFlight> {
            override fun createFromParcel(parcel: Parcel): SlotAdFlight =
                SlotAdFlight(Ad.CREATOR.createFromParcel(parcel), parcel.readString()!!, parcel.readInt() == 1)

            override fun newArray(size: Int): Array<SlotAdFlight?> = arrayOfNulls(size)
        }
    }
}

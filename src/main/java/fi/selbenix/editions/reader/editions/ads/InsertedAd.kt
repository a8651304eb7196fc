/*
 * Pairs the two spread models of one dynamic ad and makes the pair parcelable by writing both
 * halves in order.
 */
package fi.selbenix.editions.reader.editions.ads

import android.os.Parcel
import android.os.Parcelable
import fi.selbenix.editions.reader.editions.EditionsSpreadModel
import java.util.UUID

data class InsertedAd(val leftAd: EditionsSpreadModel, val rightAd: EditionsSpreadModel) : Parcelable {
    val spreadIds: List<UUID>
        get() = listOf<UUID>(leftAd.id, rightAd.id)

    /**
     * Returns rightAd only when spread matches leftAd by id; any other spread, related or not,
     * yields leftAd.
     */
    fun other(spread: EditionsSpreadModel) =
        if (leftAd.id == spread.id) rightAd else leftAd

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(leftAd, flags)
        dest.writeParcelable(rightAd, flags)
    }

    class Creator : Parcelable.Creator<InsertedAd> {
        override fun newArray(size: Int) = arrayOfNulls<InsertedAd?>(size)

        /**
         * Reads the halves in the order writeToParcel wrote them; a null read throws.
         */
        override fun createFromParcel(source: Parcel): InsertedAd {
            return InsertedAd(
                source.readParcelable<EditionsSpreadModel>(InsertedAd::class.java.getClassLoader())!!,
                source.readParcelable<EditionsSpreadModel>(InsertedAd::class.java.getClassLoader())!!,
            )
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<InsertedAd> = Creator()
    }
}

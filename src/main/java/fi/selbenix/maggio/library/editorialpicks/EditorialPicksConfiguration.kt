/*
 * Carries an editorial picks URL through Android parcels, writing it as its string form and
 * parsing it back with URL when CREATOR rebuilds the object.
 */
package fi.selbenix.maggio.library.editorialpicks

import android.os.Parcel
import android.os.Parcelable

import java.net.URL

data class EditorialPicksConfiguration(
    val url: URL
) : Parcelable {
    /**
     * Reads fields in the order writeToParcel wrote them; a string that is not a valid URL makes
     * URL throw.
     */
    constructor(parcel: Parcel): this(
        url = URL(parcel.readString())
    )

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(url.toString())
    }

    companion object CREATOR : Parcelable.Creator<EditorialPicksConfiguration> {
        override fun createFromParcel(parcel: Parcel): EditorialPicksConfiguration {
            return EditorialPicksConfiguration(parcel)
        }

        override fun newArray(size: Int): Array<EditorialPicksConfiguration?> {
            return arrayOfNulls(size)
        }
    }
}

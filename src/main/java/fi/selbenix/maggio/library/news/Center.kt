/*
 * Holds an x/y coordinate pair. Gson fills it from the "x" and "y" fields, and it can pass through
 * a Parcel as two doubles.
 */
package fi.selbenix.maggio.library.news

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class Center(
    @SerializedName("x") val x: Double,
    @SerializedName("y") val y: Double
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeDouble(x)
        dest.writeDouble(y)
    }

    companion object CREATOR : Parcelable.Creator<Center> {
        override fun createFromParcel(parcel: Parcel): Center {
            // Reads x and then y, matching the write order in writeToParcel. Changing the order on
            // either side would swap the coordinates.
            return Center(parcel.readDouble(), parcel.readDouble())
        }

        override fun newArray(size: Int): Array<Center?> {
            return arrayOfNulls(size)
        }
    }
}

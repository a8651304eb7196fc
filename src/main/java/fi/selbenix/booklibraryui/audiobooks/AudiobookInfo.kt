/*
 * Immutable book description that can pass through an Android Parcel. writeToParcel writes the
 * title, the author and then isMusic as an int, and Creator reads them back in that same order.
 */
package fi.selbenix.booklibraryui.audiobooks

import android.os.Parcel
import android.os.Parcelable

public data class AudiobookInfo(public val title: String, public val author: String, public val isMusic: Boolean) :
    Parcelable {
    override fun describeContents(): Int = 0
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with(parcel) {
            writeString(title)
            writeString(author)
            // The flag is written as 1 or 0, and createFromParcel treats any nonzero int as true.
            writeInt(if (isMusic) 1 else 0)
        }
    }

    public companion object {
        @JvmField
        public val CREATOR: Parcelable.Creator<AudiobookInfo> = Creator()
    }

    public class Creator : Parcelable.Creator<AudiobookInfo> {
        override fun createFromParcel(parcel: Parcel): AudiobookInfo {
            // Both strings are non-null fields, so a null read from the parcel throws at the !!
            // check.
            return AudiobookInfo(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt() != 0
            )
        }

        override fun newArray(size: Int): Array<AudiobookInfo?> {
            return arrayOfNulls(size)
        }
    }
}

/*
 * Holds an article's display texts, the ids of the pages it spans and its page number, and
 * flattens them into an Android Parcel. The field order in writeToParcel is the same order
 * createFromParcel reads, so the two must change together.
 */
package fi.selbenix.editions.reader.editions

import android.os.Parcel
import android.os.Parcelable
import java.util.UUID

data class LegacyArticle(
    val title: String?,
    val author: String?,
    val kicker: String?,
    val shortDescription: String?,
    val pagesIds: List<UUID>,
    val pageNumber: String,
    ) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(title)
        parcel.writeString(author)
        parcel.writeString(kicker)
        parcel.writeString(shortDescription)
        // The list is written as a size followed by its items, so the reader knows how many UUIDs
        // to take before pageNumber.
        parcel.writeInt(pagesIds.size)
        pagesIds.forEach { parcel.writeSerializable(it) }
        parcel.writeString(pageNumber)
    }

    companion object CREATOR : Parcelable.Creator<LegacyArticle> {

        /**
         * Reads the fields in write order. Each UUID comes back as Serializable and is cast, and
         * pageNumber is asserted non-null because it was written from a non-null value.
         */
        override fun createFromParcel(parcel: Parcel): LegacyArticle {
            return LegacyArticle(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readInt().let { size ->
                    (0 until size).map { parcel.readSerializable() as UUID }
                },
                parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<LegacyArticle?> {
            return arrayOfNulls(size)
        }
    }
}

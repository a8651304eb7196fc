/*
 * Pairs a page rectangle with a URL and page id, and makes the pair Parcelable so the parcel
 * stores the three fields in a fixed order.
 */
package fi.selbenix.editions.reader.editions

import android.graphics.RectF
import android.os.Parcel
import android.os.Parcelable
import fi.selbenix.editions.reader.model.ContentDataLink
import java.net.URL

data class EditionsLink(val rect: RectF, val url: URL, val pageId: String): Parcelable {
    companion object {
        /**
         * Takes the area and url from the legacy link and the page id from the caller.
         */
        fun fromLegacyLink(pageId: String, link: ContentDataLink): EditionsLink {
            return EditionsLink(link.area, link.url, pageId)
        }

        @JvmField
        val CREATOR = object : Parcelable.Creator<EditionsLink> {
            override fun createFromParcel(parcel: Parcel): EditionsLink {
                // Must read the rect, then the serialized URL, then the page id, matching the
                // order writeToParcel writes them.
                return EditionsLink(
                    parcel.readParcelable<RectF>(EditionsLink::class.java.classLoader)!!,
                    parcel.readSerializable() as URL,
                    parcel.readString()!!
                )
            }

            override fun newArray(size: Int): Array<EditionsLink?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The URL goes through Java serialization because it has no Parcelable form.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(rect, flags)
        dest.writeSerializable(url)
        dest.writeString(pageId)
    }
}

/*
 * Holds one edition page's identity, display and original sizes, file paths, ad flag, optional
 * crossword model and links, and lets Android pass it between components as a Parcelable. The
 * Parcel constructor must read fields in exactly the order writeToParcel writes them, and CREATOR
 * sends unparcelling to that constructor.
 */
package fi.selbenix.editions.reader.editions

import android.os.Parcel
import android.os.Parcelable
import androidx.compose.ui.unit.IntSize
import fi.selbenix.editions.reader.crosswords.CrosswordsPageModel
import kotlinx.parcelize.parcelableCreator
import java.util.UUID

data class Page(
    val id: UUID,
    val pageNumber: Int,
    val title: String?,
    val kicker: String?,
    val analyticsId: String,
    @get:JvmName("getSize") val size: IntSize,
    val originalSize: IntSize,
    val paths: EditionPageFilePaths,
    val noAdsAfter: Boolean,
    val crosswordsModel: CrosswordsPageModel?,
    val links: List<EditionsLink>?,
) : Parcelable {
    /**
     * Each size is read as width then height, matching the writes. The !! calls throw if id,
     * analyticsId or paths come back null.
     */
    constructor(inParcel: Parcel) : this(
        UUID.fromString(inParcel.readString()!!),
        inParcel.readInt(),
        inParcel.readString(),
        inParcel.readString(),
        inParcel.readString()!!,
        IntSize(inParcel.readInt(), inParcel.readInt()),
        IntSize(inParcel.readInt(), inParcel.readInt()),
        inParcel.readParcelable<EditionPageFilePaths>(EditionPageFilePaths::class.java.classLoader)!!,
        inParcel.readInt() != 0,
        inParcel.readParcelable(CrosswordsPageModel::class.java.classLoader),
        inParcel.createTypedArray(parcelableCreator<EditionsLink>())?.toList(),
    )

    override fun describeContents(): Int = 0

    override fun writeToParcel(outParcel: Parcel, flags: Int) {
        outParcel.writeString(id.toString())
        outParcel.writeInt(pageNumber)
        outParcel.writeString(title)
        outParcel.writeString(kicker)
        outParcel.writeString(analyticsId)
        outParcel.writeInt(size.width)
        outParcel.writeInt(size.height)
        outParcel.writeInt(originalSize.width)
        outParcel.writeInt(originalSize.height)
        outParcel.writeParcelable(paths, flags)
        // The Boolean is stored as 1 or 0, and the reader treats any nonzero value as true.
        outParcel.writeInt((if (noAdsAfter) 1 else 0))
        outParcel.writeParcelable(crosswordsModel, flags)
        // A null list is written as a null array, which createTypedArray returns as null, so a
        // null list and an empty list stay distinct after a round trip.
        outParcel.writeTypedArray(links?.toTypedArray(), flags)
    }

    /**
     * Named CREATOR so Android finds the static creator field it needs. In create, a packed size
     * of 1024 shl 32 or 768 gives width 1024, and toInt keeps the low 32 bits, giving height 768.
     */
    companion object CREATOR : Parcelable.Creator<Page> {
        override fun createFromParcel(source: Parcel): Page {
            return Page(source)
        }

        override fun newArray(size: Int): Array<Page?> {
            return arrayOfNulls(size)
        }

        /** For Java, which cannot reach the IntSize constructor: sizes packed as width shl 32 or height. */
        @JvmStatic
        fun create(
            id: UUID, pageNumber: Int, title: String?, kicker: String?, analyticsId: String, size: Long,
            originalSize: Long, paths: EditionPageFilePaths, noAdsAfter: Boolean,
            crosswordsModel: CrosswordsPageModel?, links: List<EditionsLink>?,
        ): Page = Page(
            id, pageNumber, title, kicker, analyticsId, IntSize((size shr 32).toInt(), size.toInt()),
            IntSize((originalSize shr 32).toInt(), originalSize.toInt()), paths, noAdsAfter, crosswordsModel, links,
        )
    }
}

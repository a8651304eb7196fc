/*
 * Carries an audiobook's table of contents through Android parcels and finds entries within it.
 * Writing and the CREATOR must use the same field order: guid string, cover file, cover URL,
 * nested info, then an entry count and each entry written inline.
 */
package fi.selbenix.booklibraryui.audiobooks

import android.os.Parcel
import android.os.Parcelable
import java.io.File
import java.net.URL

data class Toc(
    val guidString: String,
    val coverImageFile: File?,
    val coverImageUrl: URL?,
    val info: AudiobookInfo,
    val entries: List<TocEntry>
) : Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Toc> =
            object : Parcelable.Creator<Toc> {
                override fun createFromParcel(parcel: Parcel): Toc {
                    val guidString = parcel.readString()!!
                    val coverImageFile = parcel.readSerializable() as File?
                    val coverImageUrl = parcel.readSerializable() as URL?
                    val info = AudiobookInfo.CREATOR.createFromParcel(parcel)
                    // Exactly this many entries follow in the parcel, and a count of zero gives an
                    // empty list.
                    val count = parcel.readInt()
                    val entries =
                        (0 until count).map { index -> TocEntry.CREATOR.createFromParcel(parcel) }
                            .toList()
                    return Toc(guidString, coverImageFile, coverImageUrl, info, entries)
                }

                override fun newArray(size: Int): Array<Toc?> {
                    return arrayOfNulls(size)
                }
            }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(
        parcel: Parcel,
        flags: Int
    ) {
        parcel.writeString(guidString)
        parcel.writeSerializable(coverImageFile)
        parcel.writeSerializable(coverImageUrl)
        info.writeToParcel(parcel, flags)

        parcel.writeInt(entries.size)
        for (entry in entries) {
            entry.writeToParcel(parcel, flags)
        }
    }

    /**
     * Gives -1 when no entry matches under isSameEntry.
     */
    fun indexOf(tocEntry: TocEntry) =
        entries.indexOfFirst { entry -> entry.isSameEntry(tocEntry) }

    /**
     * Treats the entry's own index field as its list position rather than searching for it, so for
     * the last of five entries, index 4, getOrNull(5) returns null.
     */
    fun nextTocEntry(tocEntry: TocEntry): TocEntry? = tocEntry.index.let { index: Int ->
        entries.getOrNull(index + 1)
    }
}

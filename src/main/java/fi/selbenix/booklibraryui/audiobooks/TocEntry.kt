/*
 * Describes one track of an audiobook table of contents and moves it through Android parcels. The
 * creator reads fields in exactly the order writeToParcel writes them: duration, title, artist,
 * index, original track index, guid, cover file, cover URL and offline flag. Reordering either
 * side misreads every field that follows. isSameEntry supplies the identity that Toc uses to
 * locate entries.
 */
package fi.selbenix.booklibraryui.audiobooks

import android.os.Parcel
import android.os.Parcelable
import fi.selbenix.common.Guid
import java.io.File
import java.net.URL

data class TocEntry(
    val duration: Int,
    val title: String?,
    val artist: String?,
    val index: Int,
    val originalTrackIndex: Int,
    val guid: Guid,
    val coverImageFile: File?,
    val coverImageUrl: URL?,
    val isAvailableOffline: Boolean
) : Parcelable {

    /**
     * Two entries count as the same when guid, duration and index all match, and title, artist,
     * covers and the offline flag are ignored. A null argument yields false because the non-null
     * guid never equals null.
     */
    fun isSameEntry(tocEntry: TocEntry?): Boolean {
        return this.guid == tocEntry?.guid && this.duration == tocEntry.duration && this.index == tocEntry.index
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<TocEntry> =
            object : Parcelable.Creator<TocEntry> {
                override fun createFromParcel(parcel: Parcel): TocEntry {
                    val duration = parcel.readInt()
                    val title = parcel.readString()
                    val artist = parcel.readString()
                    val index = parcel.readInt()
                    val originalTrackIndex = parcel.readInt()
                    // The guid goes through writeParcelable, which records its class, so a class
                    // loader is needed to rebuild it here.
                    val guid = parcel.readParcelable<Guid>(TocEntry::class.java.classLoader)!!
                    val coverImageFile = parcel.readSerializable() as File?
                    val coverImageUrl = parcel.readSerializable() as URL?
                    val isAvailableOffline = parcel.readInt() != 0
                    return TocEntry(
                        duration = duration,
                        title = title,
                        artist = artist,
                        index = index,
                        originalTrackIndex = originalTrackIndex,
                        guid = guid,
                        coverImageFile = coverImageFile,
                        coverImageUrl = coverImageUrl,
                        isAvailableOffline = isAvailableOffline
                    )
                }

                override fun newArray(size: Int): Array<TocEntry?> {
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
        parcel.writeInt(this.duration)
        parcel.writeString(this.title)
        parcel.writeString(this.artist)
        parcel.writeInt(this.index)
        parcel.writeInt(this.originalTrackIndex)
        parcel.writeParcelable(this.guid, flags)
        parcel.writeSerializable(this.coverImageFile)
        parcel.writeSerializable(this.coverImageUrl)
        parcel.writeInt(if (this.isAvailableOffline) 1 else 0)
    }
}

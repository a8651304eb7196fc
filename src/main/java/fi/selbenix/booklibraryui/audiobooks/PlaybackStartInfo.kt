/*
 * Holds the options for starting audiobook playback and writes them into a Parcel by hand.
 * createFromParcel reads the fields back in exactly the order writeToParcel wrote them, so the two
 * methods must change together.
 */
package fi.selbenix.booklibraryui.audiobooks

import kotlinx.parcelize.parcelableCreator
import android.os.Parcel
import android.os.Parcelable

data class PlaybackStartInfo(
    val position: Position? = null,
    val isShuffled: Boolean = false,
    val repeatMode: RepeatMode = RepeatMode.Off,
    val openFullScreenPlayer: Boolean = true,
) : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        if (position == null) {
            // A 0/1 presence flag comes before the optional Position, so the reader knows whether
            // Position's data follows.
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            position.writeToParcel(parcel, flags)
        }
        parcel.writeInt(if (isShuffled) 1 else 0)
        // Stored by enum name and restored with valueOf, so renaming a RepeatMode constant makes a
        // parcel written with the old name throw on read.
        parcel.writeString(repeatMode.name)
        parcel.writeInt(if (openFullScreenPlayer) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PlaybackStartInfo> {
        override fun createFromParcel(parcel: Parcel): PlaybackStartInfo {
            return PlaybackStartInfo(
                position = if (parcel.readInt() == 0) {
                    null
                } else {
                    parcelableCreator<Position>().createFromParcel(parcel)
                },
                isShuffled = parcel.readInt() != 0,
                repeatMode = RepeatMode.valueOf(parcel.readString()!!),
                openFullScreenPlayer = parcel.readInt() != 0,
            )
        }

        override fun newArray(size: Int): Array<PlaybackStartInfo?> {
            return arrayOfNulls(size)
        }
    }
}

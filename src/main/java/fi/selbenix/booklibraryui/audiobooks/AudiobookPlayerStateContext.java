/*
 * Enumerates player state contexts that can travel in a Parcel by name: writeToParcel writes
 * name() and the Creator rebuilds the constant with valueOf. Writing the name instead of the
 * ordinal keeps parceled values stable if constants are reordered, though AudiobookPlayerListener
 * does depend on ordinals.
 */
package fi.selbenix.booklibraryui.audiobooks;

import android.os.Parcel;
import android.os.Parcelable;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum AudiobookPlayerStateContext implements Parcelable {
    TRACK_WILL_CHANGE,
    TRACK_DID_COMPLETE,
    TRACK_DID_CHANGE,
    BOOK_WILL_COMPLETE,
    BOOK_DID_COMPLETE;

    /**
     * Built once from values(), in declaration order.
     */
    private static final EnumEntries<AudiobookPlayerStateContext> entries = EnumEntriesKt.enumEntries(values());
    public static final Parcelable.Creator<AudiobookPlayerStateContext> CREATOR = new AudiobookPlayerStateContext.Creator();

    public static EnumEntries<AudiobookPlayerStateContext> getEntries() {
        return entries;
    }

    @Override // android.os.Parcelable
    public final int describeContents() {
        return 0;
    }

    public static final class Creator implements Parcelable.Creator<AudiobookPlayerStateContext> {
        @Override
        public final AudiobookPlayerStateContext[] newArray(int size) {
            return new AudiobookPlayerStateContext[size];
        }

        @Override
        public final AudiobookPlayerStateContext createFromParcel(Parcel parcel) {
            // valueOf throws IllegalArgumentException for an unknown name and NullPointerException
            // if the parcel yields a null string.
            return AudiobookPlayerStateContext.valueOf(parcel.readString());
        }
    }

    @Override // android.os.Parcelable
    public final void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name());
    }
}

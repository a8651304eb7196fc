/*
 * Immutable table-of-contents entry with a title, an indentation level and an optional page
 * number. It is Parcelable so that it can cross Android component boundaries, which means
 * writeToParcel and Creator.createFromParcel must keep the same field order.
 */
package fi.selbenix.maggio.library.news;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import kotlin.jvm.internal.Intrinsics;

public final class TocViewEntry implements Parcelable {
    public static final Parcelable.Creator<TocViewEntry> CREATOR = new Creator();

    private final String title;
    private final int indentationLevel;
    private final Integer pageNumber;
    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are set.
        return 0;
    }

    public TocViewEntry(@NonNull String title, int indentationLevel, @Nullable Integer pageNumber) {
        Intrinsics.checkNotNullParameter(title, "title");
        this.title = title;
        this.indentationLevel = indentationLevel;
        this.pageNumber = pageNumber;
    }

    public final String getTitle() {
        return this.title;
    }

    public final int getIndentationLevel() {
        return this.indentationLevel;
    }

    public final Integer getPageNumber() {
        return this.pageNumber;
    }

    @NonNull
    public String toString() {
        return "TocViewEntry{title='" + this.title + "', indentationLevel=" + this.indentationLevel + ", pageNumber=" + this.pageNumber + "}";
    }

    public void writeToParcel(@NonNull Parcel out, int flags) {
        Intrinsics.checkNotNullParameter(out, "out");
        out.writeString(this.title);
        out.writeInt(this.indentationLevel);

        // The nullable Integer is encoded as a presence flag followed by the value: null writes
        // just 0, while page 12 writes 1 and then 12.
        Integer pageNumber = this.pageNumber;
        if (pageNumber == null) {
            out.writeInt(0);
        } else {
            out.writeInt(1);
            out.writeInt(pageNumber);
        }

    }

    public static final class Creator implements Parcelable.Creator<TocViewEntry> {
        @NonNull
        public final TocViewEntry createFromParcel(@NonNull Parcel parcel) {
            Intrinsics.checkNotNullParameter(parcel, "parcel");
            // Java evaluates the arguments left to right, matching the write order of title,
            // level, flag and then the page, which is read only if the flag is nonzero, so a null
            // page uses one fewer int.
            return new TocViewEntry(parcel.readString(), parcel.readInt(), parcel.readInt() == 0 ? null : parcel.readInt());
        }
        @NonNull
        public final TocViewEntry[] newArray(int size) {
            return new TocViewEntry[size];
        }
    }
}

/*
 * Wraps the list of crosswords on one page so it can be parsed from JSON under the key
 * "crosswords" and passed between components in a Parcel. writeToParcel and the nested Creator
 * must stay in step, because the reader relies on the leading count to know how many items follow.
 */
package fi.selbenix.editions.reader.crosswords;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/** A data object representing crossword puzzle as page layer, sent between components through Parcel. */
public final class CrosswordsPageModel implements Parcelable {
    /**
     * Android finds this field by name to rebuild instances from a Parcel.
     */
    public static final Parcelable.Creator<CrosswordsPageModel> CREATOR = new Creator();

    @SerializedName("crosswords")
    private final ArrayList<CrosswordsModel> crosswords;

    public final ArrayList<CrosswordsModel> getCrosswords() {
        return crosswords;
    }

    public CrosswordsPageModel(ArrayList<CrosswordsModel> crosswords) {
        this.crosswords = crosswords;
    }

    @Override
    public final int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    /** The list is written as its size followed by its items, the order createFromParcel reads. */
    @Override
    public final void writeToParcel(Parcel out, int flags) {
        out.writeInt(crosswords.size());
        for (CrosswordsModel crossword : crosswords) {
            crossword.writeToParcel(out, flags);
        }
    }

    public static final class Creator implements Parcelable.Creator<CrosswordsPageModel> {
        @Override
        public final CrosswordsPageModel[] newArray(int size) {
            return new CrosswordsPageModel[size];
        }

        @Override
        public final CrosswordsPageModel createFromParcel(Parcel parcel) {
            int size = parcel.readInt();
            // Sizing the list with the count read from the parcel avoids regrowth, but a negative
            // count makes the ArrayList constructor throw.
            ArrayList<CrosswordsModel> crosswords = new ArrayList<>(size);
            for (int i = 0; i < size; i++) {
                crosswords.add(CrosswordsModel.CREATOR.createFromParcel(parcel));
            }
            return new CrosswordsPageModel(crosswords);
        }
    }
}

/*
 * Holds one crossword box, read from JSON through Gson's short field keys and passed between
 * Android components as a Parcelable. Word navigation uses both the flags list and the neighbors
 * map: prevNeighbor and nextNeighbor first check the start or end flag for the chosen orientation,
 * and only then look up a neighbor under a direction key. rect builds a RectF from the first four
 * bounds values. writeToParcel and the nested Creator must handle fields in the same order: id,
 * bounds count and values, active, neighbor count and pairs, then flags.
 */
package fi.selbenix.editions.reader.crosswords;

import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.NoWhenBranchMatchedException;

public final class CrosswordsBoxModel implements Parcelable {
    /**
     * Android looks up this CREATOR field to rebuild instances from a Parcel.
     */
    public static final Parcelable.Creator<CrosswordsBoxModel> CREATOR = new CrosswordsBoxModel.Creator();
    @SerializedName("id")
    private final String id;
    @SerializedName("b")
    private final ArrayList<Float> bounds;
    @SerializedName("a")
    private final boolean active;
    @SerializedName("n")
    private final Map<String, Integer> neighbors;
    @SerializedName("f")
    private final ArrayList<String> flags;

    public CrosswordsBoxModel(String id, ArrayList<Float> bounds, boolean active, Map<String, Integer> neighbors,
            ArrayList<String> flags) {
        this.id = id;
        this.bounds = bounds;
        this.active = active;
        this.neighbors = neighbors;
        this.flags = flags;
    }

    public final String getId() {
        return id;
    }

    public final ArrayList<Float> getBounds() {
        return bounds;
    }

    public final boolean getActive() {
        return active;
    }

    public final Map<String, Integer> getNeighbors() {
        return neighbors;
    }

    public final ArrayList<String> getFlags() {
        return flags;
    }

    /**
     * Gets the previous neighbor depending on the given orientation,
     * or null when this box starts a word in that orientation.
     */
    public final Integer prevNeighbor(CrosswordsOrientation orientation) {
        // The start flag wins over an existing neighbor: a box flagged "v_ws" with "u" mapped to 5
        // returns null for VERTICAL rather than 5, so navigation stops at the word's first box. A
        // null can also come from a missing "u" or "l" key.
        switch (orientation) {
            case VERTICAL:
                if (isVerticalWordStart()) {
                    return null;
                }
                return upNeighbor();
            case HORIZONTAL:
                if (isHorizontalWordStart()) {
                    return null;
                }
                return leftNeighbor();
            default:
                throw new NoWhenBranchMatchedException();
        }
    }

    /**
     * Gets the next neighbor depending on the given orientation,
     * or null when this box ends a word in that orientation.
     */
    public final Integer nextNeighbor(CrosswordsOrientation orientation) {
        // The end flag ("v_we" or "h_we") is checked before the down or right neighbor is read, so
        // navigation stops at the word's last box.
        switch (orientation) {
            case VERTICAL:
                if (isVerticalWordEnd()) {
                    return null;
                }
                return downNeighbor();
            case HORIZONTAL:
                if (isHorizontalWordEnd()) {
                    return null;
                }
                return rightNeighbor();
            default:
                throw new NoWhenBranchMatchedException();
        }
    }

    public final boolean isHorizontalWordStart() {
        // Reads the field into a local and returns false when it is null, so a box without a flags
        // list never starts or ends a word.
        ArrayList<String> flags = this.flags;
        if (flags != null) {
            return flags.contains("h_ws");
        }
        return false;
    }

    public final boolean isHorizontalWordEnd() {
        ArrayList<String> flags = this.flags;
        if (flags != null) {
            return flags.contains("h_we");
        }
        return false;
    }

    public final boolean isVerticalWordStart() {
        ArrayList<String> flags = this.flags;
        if (flags != null) {
            return flags.contains("v_ws");
        }
        return false;
    }

    public final boolean isVerticalWordEnd() {
        ArrayList<String> flags = this.flags;
        if (flags != null) {
            return flags.contains("v_we");
        }
        return false;
    }

    public final Integer rightNeighbor() {
        return neighbors.get("r");
    }

    public final Integer leftNeighbor() {
        return neighbors.get("l");
    }

    public final Integer downNeighbor() {
        return neighbors.get("d");
    }

    public final Integer upNeighbor() {
        return neighbors.get("u");
    }

    public final RectF rect() {
        // RectF takes left, top, right and bottom, so bounds must hold them in that order; with
        // fewer than four entries, get throws IndexOutOfBoundsException.
        return new RectF(bounds.get(0), bounds.get(1), bounds.get(2), bounds.get(3));
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(id);
        // Each collection is written as a count followed by its items, so createFromParcel knows
        // how many values to read back.
        parcel.writeInt(bounds.size());
        for (Float bound : bounds) {
            parcel.writeFloat(bound);
        }
        parcel.writeInt(active ? 1 : 0);
        parcel.writeInt(neighbors.size());
        for (Map.Entry<String, Integer> entry : neighbors.entrySet()) {
            parcel.writeString(entry.getKey());
            parcel.writeInt(entry.getValue());
        }
        // writeStringList also records a null list, so createStringArrayList gives back null and
        // the flag checks still see no flags.
        parcel.writeStringList(this.flags);
    }

    public static final class Creator implements Parcelable.Creator<CrosswordsBoxModel> {
        @Override
        public final CrosswordsBoxModel createFromParcel(Parcel parcel) {
            String id = parcel.readString();
            int boundsCount = parcel.readInt();
            ArrayList<Float> bounds = new ArrayList<>(boundsCount);
            for (int index = 0; index != boundsCount; index++) {
                bounds.add(parcel.readFloat());
            }
            // Nonzero means true, which matches the 1 or 0 written for active.
            boolean active = parcel.readInt() != 0;
            int neighborsCount = parcel.readInt();
            // LinkedHashMap keeps the neighbors in the order they were written.
            Map<String, Integer> neighbors = new LinkedHashMap<>(neighborsCount);
            for (int index = 0; index != neighborsCount; index++) {
                neighbors.put(parcel.readString(), parcel.readInt());
            }
            ArrayList<String> flags = parcel.createStringArrayList();
            return new CrosswordsBoxModel(id, bounds, active, neighbors, flags);
        }

        @Override
        public final CrosswordsBoxModel[] newArray(int size) {
            return new CrosswordsBoxModel[size];
        }
    }
}

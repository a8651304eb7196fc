package fi.selbenix.maggio.reader.crosswords;

import android.graphics.RectF;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Map;

import kotlin.ResultKt;

/** A data object representing one box in a crossword puzzle. */

public final class CrosswordsBoxModel {

    /**
     * Instances are built by Gson from the puzzle JSON, using the short keys in the SerializedName
     * annotations.
     */
    @SerializedName("id")
    private final String id;

    /** An ordered [x1, y1, x2, y2] array, relative to the coordinate space */
    @SerializedName("b")
    private final ArrayList<Float> bounds;

    /** Active (not a black box) */
    @SerializedName("a")
    private final boolean active;

    /**
     * Indexes (into the crossword's boxes) of the neighboring boxes, keyed by direction.
     */
    @SerializedName("n")
    private final Map<String, Integer> neighbors;

    /**
     * Keys into the neighbors map; a missing key means no neighbor in that direction, and the
     * accessor returns null.
     */
    private static final String NEIGHBOR_UP = "u";
    private static final String NEIGHBOR_RIGHT = "r";
    private static final String NEIGHBOR_DOWN = "d";
    private static final String NEIGHBOR_LEFT = "l";

    /**
     * Flag strings marking where a word begins or ends; they stop the neighbor walks in
     * nextNeighbor and prevNeighbor.
     */
    private static final String FLAG_HORIZONTAL_WORD_START = "h_ws";
    private static final String FLAG_HORIZONTAL_WORD_END = "h_we";
    private static final String FLAG_VERTICAL_WORD_START = "v_ws";
    private static final String FLAG_VERTICAL_WORD_END = "v_we";

    /** Optional array of flag strings (like ["h_ws","v_ws"]) */
    @SerializedName("f")
    private final ArrayList<String> flags;

    /**
     * Indicates if this box is the start of a horizontal word
     *
     * @return boolean indicating if this box is the start of a horizontal word
     */
    public final boolean isHorizontalWordStart() {
        // flags may be null when the JSON omits "f"; a null list counts as having no flags.
        ArrayList<String> arrayList = flags;
        return arrayList != null && arrayList.contains(FLAG_HORIZONTAL_WORD_START);
    }

    /**
     * Indicates if this box is the end of a horizontal word
     *
     * @return boolean indicating if this box is the end of a horizontal word
     */
    public final boolean isHorizontalWordEnd() {
        ArrayList<String> arrayList = flags;
        return arrayList != null && arrayList.contains(FLAG_HORIZONTAL_WORD_END);

    }

    /**
     * Indicates if this box is the start of a vertical word
     *
     * @return boolean indicating if this box is the start of a vertical word
     */
    public final boolean isVerticalWordStart() {
        ArrayList<String> arrayList = flags;
        return arrayList != null && arrayList.contains(FLAG_VERTICAL_WORD_START);

    }

    /**
     * indicates if this box is the end of a vertical word
     *
     * @return boolean indicating if this box is the end of a vertical word
     */
    public final boolean isVerticalWordEnd() {
        ArrayList<String> arrayList = flags;
        return arrayList != null && arrayList.contains(FLAG_VERTICAL_WORD_END);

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

    public CrosswordsBoxModel(String id, ArrayList<Float> bounds, boolean active, Map<String, Integer> neighbors,
    ArrayList<String> flags) {
        ResultKt.checkNotNullParameter(id, "id");
        ResultKt.checkNotNullParameter(bounds, "bounds");
        ResultKt.checkNotNullParameter(neighbors, "neighbors");
        this.id = id;
        this.bounds = bounds;
        this.active = active;
        this.neighbors = neighbors;
        this.flags = flags;
    }

    /**
     * Returns an index into the crossword's boxes, or null when there is no neighbor in that
     * direction.
     */
    public final Integer upNeighbor() {
        return this.neighbors.get(NEIGHBOR_UP);
    }

    public final Integer rightNeighbor() {
        return this.neighbors.get(NEIGHBOR_RIGHT);
    }

    public final Integer downNeighbor() {
        return this.neighbors.get(NEIGHBOR_DOWN);
    }

    public final Integer leftNeighbor() {
        return this.neighbors.get(NEIGHBOR_LEFT);
    }

    /**
     * Needs at least four entries in bounds, or get throws IndexOutOfBoundsException. They are
     * read as left, top, right, bottom, so [10, 20, 40, 50] gives a 30 by 30 rect.
     */
    public final RectF rect() {
        Object object = this.bounds.get(0);
        ResultKt.checkNotNullExpressionValue(object, "get(...)");
        float f = ((Number) object).floatValue();
        object = this.bounds.get(1);
        ResultKt.checkNotNullExpressionValue(object, "get(...)");
        float f2 = ((Number) object).floatValue();
        object = this.bounds.get(2);
        ResultKt.checkNotNullExpressionValue(object, "get(...)");
        float f3 = ((Number) object).floatValue();
        object = this.bounds.get(3);
        ResultKt.checkNotNullExpressionValue(object, "get(...)");
        float f4 = ((Number) object).floatValue();
        return new RectF(f, f2, f3, f4);
    }

    /**
     * Any orientation other than VERTICAL is treated as horizontal. Returns null at a word end
     * even when a neighbor exists, so walks stop at word boundaries as well as at the grid edge.
     */
    public final Integer nextNeighbor(CrosswordsOrientation orientation) {
        ResultKt.checkNotNullParameter(orientation, "orientation");
        if (orientation != CrosswordsOrientation.VERTICAL) {
            return this.isHorizontalWordEnd() ? null : this.rightNeighbor();
        }
        if (!this.isVerticalWordEnd()) {
            return this.downNeighbor();
        }
        return null;
    }

    /**
     * Mirrors nextNeighbor: at a word start it returns null instead of the left or up neighbor.
     */
    public final Integer prevNeighbor(CrosswordsOrientation orientation) {
        ResultKt.checkNotNullParameter(orientation, "orientation");
        if (orientation != CrosswordsOrientation.VERTICAL) {
            return this.isHorizontalWordStart() ? null : this.leftNeighbor();
        }
        if (!this.isVerticalWordStart()) {
            return this.upNeighbor();
        }
        return null;
    }
}

/*
 * Describes one crossword or sudoku grid as read by Gson: an id, bounds, a coordinate space name,
 * a list of boxes and an optional size spec. getSudoku parses the spec into a SudokuModel, and
 * rect turns the first four bounds into a RectF. wordForBox walks box neighbor links to collect a
 * word's box ids. The object also travels through a Parcel, with fields written and read in one
 * fixed order.
 */
package fi.selbenix.editions.reader.crosswords;

import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import fi.selbenix.common.IntSize;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

public final class CrosswordsModel implements Parcelable {
    public static final int $stable = 8;
    public static final Parcelable.Creator<CrosswordsModel> CREATOR = new Creator();
    /**
     * The SerializedName keys, not the Java field names, must match the JSON.
     */
    @SerializedName("bounds")
    private final ArrayList<Float> bounds;
    @SerializedName("boxes")
    private final ArrayList<CrosswordsBoxModel> boxes;
    @SerializedName("coordinate_space")
    private final String coordinateSpace;
    @SerializedName("id")
    private final String id;
    /**
     * The raw size spec, such as "9x9", is kept as text and parsed again on each getSudoku call.
     */
    @SerializedName("sudoku")
    private final String sudokuSpec;

    public CrosswordsModel(String id, ArrayList<Float> bounds, String coordinateSpace, ArrayList<CrosswordsBoxModel> boxes, String sudoku) {
        this.id = id;
        this.bounds = bounds;
        this.coordinateSpace = coordinateSpace;
        this.boxes = boxes;
        this.sudokuSpec = sudoku;
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    public final ArrayList<Float> getBounds() {
        return this.bounds;
    }

    public final ArrayList<CrosswordsBoxModel> getBoxes() {
        return this.boxes;
    }

    public final String getCoordinateSpace() {
        return this.coordinateSpace;
    }

    public final String getId() {
        return this.id;
    }

    public final SudokuModel getSudoku() {
        String spec = this.sudokuSpec;
        SudokuModel sudokuModel = null;
        if (spec != null) {
            try {
                // Splits on a lowercase x, case-sensitive. "12x8" gives ["12", "8"] and a 12 by 8
                // size, while "9X9" gives one part and "9x9x9" three, so both yield null.
                List parts = StringsKt.split(spec, new String[]{"x"}, false, 0);
                if (parts.size() == 2) {
                    String first = (String) CollectionsKt.firstOrNull(parts);
                    if (first != null) {
                        // parseInt throws on a part such as the "a" in "ax9", and the catch below
                        // turns that into null.
                        int width = Integer.parseInt(first);
                        String last = (String) CollectionsKt.lastOrNull(parts);
                        if (last != null) {
                            sudokuModel = new SudokuModel(new IntSize(width, Integer.parseInt(last)));
                        }
                    }
                }
            } catch (Exception ignored) {
                // A malformed size spec means no sudoku
            }
        }
        return sudokuModel;
    }

    public final RectF rect() {
        // Bounds are read as left, top, right, bottom; a list with fewer than four entries throws
        // IndexOutOfBoundsException.
        float left = this.bounds.get(0).floatValue();
        float top = this.bounds.get(1).floatValue();
        return new RectF(left, top, this.bounds.get(2).floatValue(), this.bounds.get(3).floatValue());
    }

    /**
     * Collects the ids of the word through a box: the box itself, then each next neighbor along
     * direction, then each previous one. With A-B-C-D along the direction and the start at B, the
     * result is [B, C, D, A], which is not reading order. When a sudoku spec parses, only the
     * start box is returned.
     */
    public final ArrayList<String> wordForBox(int boxIndex, CrosswordsOrientation direction) {
        ArrayList<String> ids = new ArrayList<>();
        CrosswordsBoxModel startBox = this.boxes.get(boxIndex);
        CrosswordsBoxModel box = startBox;
        ids.add(box.getId());
        if (getSudoku() == null) {
            // Each neighbor chain must end in null, or the walk never stops.
            for (Integer next = box.nextNeighbor(direction); next != null; next = box.nextNeighbor(direction)) {
                box = this.boxes.get(next.intValue());
                ids.add(box.getId());
            }
            // Restarts from the start box so the backward walk begins there rather than at the far
            // end.
            box = startBox;
            for (Integer prev = box.prevNeighbor(direction); prev != null; prev = box.prevNeighbor(direction)) {
                box = this.boxes.get(prev.intValue());
                ids.add(box.getId());
            }
        }
        return ids;
    }

    /**
     * Writes the id, the bound count and floats, the coordinate space, the box count and boxes,
     * then the spec; createFromParcel must read in exactly this order.
     */
    @Override
    public final void writeToParcel(Parcel out, int flags) {
        out.writeString(this.id);
        ArrayList<Float> bounds = this.bounds;
        out.writeInt(bounds.size());
        Iterator<Float> it = bounds.iterator();
        while (it.hasNext()) {
            out.writeFloat(it.next().floatValue());
        }
        out.writeString(this.coordinateSpace);
        ArrayList<CrosswordsBoxModel> boxes = this.boxes;
        out.writeInt(boxes.size());
        Iterator<CrosswordsBoxModel> boxIterator = boxes.iterator();
        while (boxIterator.hasNext()) {
            boxIterator.next().writeToParcel(out, flags);
        }
        out.writeString(this.sudokuSpec);
    }

    public static final class Creator implements Parcelable.Creator<CrosswordsModel> {
        @Override
        public final CrosswordsModel[] newArray(int size) {
            return new CrosswordsModel[size];
        }

        @Override
        public final CrosswordsModel createFromParcel(Parcel parcel) {
            String id = parcel.readString();
            int boundsCount = parcel.readInt();
            ArrayList<Float> bounds = new ArrayList<>(boundsCount);
            int boxIndex = 0;
            for (int boundIndex = 0; boundIndex != boundsCount; boundIndex++) {
                bounds.add(Float.valueOf(parcel.readFloat()));
            }
            String coordinateSpace = parcel.readString();
            int boxCount = parcel.readInt();
            ArrayList<CrosswordsBoxModel> boxes = new ArrayList<>(boxCount);
            while (boxIndex != boxCount) {
                boxes.add(CrosswordsBoxModel.CREATOR.createFromParcel(parcel));
                boxIndex++;
            }
            // The spec is read last, matching its place in writeToParcel.
            return new CrosswordsModel(id, bounds, coordinateSpace, boxes, parcel.readString());
        }
    }
}

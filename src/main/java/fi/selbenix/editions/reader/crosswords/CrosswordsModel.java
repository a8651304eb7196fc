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

/**
 * Built by Gson from the JSON keys in the annotations and sent through Parcel. The parcel field
 * order is fixed by writeToParcel and createFromParcel.
 */
public final class CrosswordsModel implements Parcelable {
    public static final int $stable = 8;
    public static final Parcelable.Creator<CrosswordsModel> CREATOR = new Creator();
    @SerializedName("bounds")
    private final ArrayList<Float> bounds;
    @SerializedName("boxes")
    private final ArrayList<CrosswordsBoxModel> boxes;
    @SerializedName("coordinate_space")
    private final String coordinateSpace;
    @SerializedName("id")
    private final String id;
    @SerializedName("sudoku")
    private final String sudokuSpec;

    /**
     * The lists are stored as passed, and the getters return these same instances.
     */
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

    /**
     * Parses a spec like "9x9" into IntSize(9, 9), first number then second, on every call. A spec
     * that does not split into exactly two parts, such as "9x9x1", gives null. So does an empty or
     * non-numeric part, such as "9x", which makes parseInt throw.
     */
    public final SudokuModel getSudoku() {
        String str = this.sudokuSpec;
        SudokuModel sudokuModel = null;
        if (str != null) {
            try {
                List split = StringsKt.split(str, new String[]{"x"}, false, 0);
                if (split.size() == 2) {
                    String str2 = (String) CollectionsKt.firstOrNull(split);
                    if (str2 != null) {
                        int parseInt = Integer.parseInt(str2);
                        String str3 = (String) CollectionsKt.lastOrNull(split);
                        if (str3 != null) {
                            sudokuModel = new SudokuModel(new IntSize(parseInt, Integer.parseInt(str3)));
                        }
                    }
                }
            } catch (Exception ignored) {
                // A malformed size spec means no sudoku
            }
        }
        return sudokuModel;
    }

    /**
     * Reads bounds as left, top, right, bottom, in RectF constructor order. It needs at least four
     * entries, or get() throws.
     */
    public final RectF rect() {
        float floatValue = this.bounds.get(0).floatValue();
        float floatValue2 = this.bounds.get(1).floatValue();
        return new RectF(floatValue, floatValue2, this.bounds.get(2).floatValue(), this.bounds.get(3).floatValue());
    }

    /**
     * Returns box ids in this order: the start box, then the run reached through next neighbours,
     * then the run reached through previous neighbours. This is not left-to-right order. In a
     * sudoku only the start box is returned. Each walk ends only when a neighbour lookup returns
     * null.
     */
    public final ArrayList<String> wordForBox(int i, CrosswordsOrientation direction) {
        ArrayList<String> arrayList = new ArrayList<>();
        CrosswordsBoxModel crosswordsBoxModel = this.boxes.get(i);
        CrosswordsBoxModel crosswordsBoxModel2 = crosswordsBoxModel;
        arrayList.add(crosswordsBoxModel2.getId());
        if (getSudoku() == null) {
            for (Integer num = crosswordsBoxModel2.nextNeighbor(direction); num != null; num = crosswordsBoxModel2.nextNeighbor(direction)) {
                CrosswordsBoxModel crosswordsBoxModel3 = this.boxes.get(num.intValue());
                crosswordsBoxModel2 = crosswordsBoxModel3;
                arrayList.add(crosswordsBoxModel2.getId());
            }
            // Go back to the start box before walking in the previous direction.
            crosswordsBoxModel2 = crosswordsBoxModel;
            for (Integer num2 = crosswordsBoxModel2.prevNeighbor(direction); num2 != null; num2 = crosswordsBoxModel2.prevNeighbor(direction)) {
                CrosswordsBoxModel crosswordsBoxModel4 = this.boxes.get(num2.intValue());
                crosswordsBoxModel2 = crosswordsBoxModel4;
                arrayList.add(crosswordsBoxModel2.getId());
            }
        }
        return arrayList;
    }

    /**
     * The write order must match createFromParcel exactly. Each list is written as its size
     * followed by its items.
     */
    @Override
    public final void writeToParcel(Parcel out, int i) {
        out.writeString(this.id);
        ArrayList<Float> arrayList = this.bounds;
        out.writeInt(arrayList.size());
        Iterator<Float> it = arrayList.iterator();
        while (it.hasNext()) {
            out.writeFloat(it.next().floatValue());
        }
        out.writeString(this.coordinateSpace);
        ArrayList<CrosswordsBoxModel> arrayList2 = this.boxes;
        out.writeInt(arrayList2.size());
        Iterator<CrosswordsBoxModel> it2 = arrayList2.iterator();
        while (it2.hasNext()) {
            it2.next().writeToParcel(out, i);
        }
        out.writeString(this.sudokuSpec);
    }

    public static final class Creator implements Parcelable.Creator<CrosswordsModel> {
        @Override
        public final CrosswordsModel[] newArray(int i) {
            return new CrosswordsModel[i];
        }

        @Override
        public final CrosswordsModel createFromParcel(Parcel parcel) {
            String readString = parcel.readString();
            int readInt = parcel.readInt();
            ArrayList<Float> arrayList = new ArrayList<>(readInt);
            int i = 0;
            for (int i2 = 0; i2 != readInt; i2++) {
                arrayList.add(Float.valueOf(parcel.readFloat()));
            }
            String readString2 = parcel.readString();
            int readInt2 = parcel.readInt();
            ArrayList<CrosswordsBoxModel> arrayList2 = new ArrayList<>(readInt2);
            while (i != readInt2) {
                arrayList2.add(CrosswordsBoxModel.CREATOR.createFromParcel(parcel));
                i++;
            }
            // The sudoku spec is read last, matching its position in writeToParcel.
            return new CrosswordsModel(readString, arrayList, readString2, arrayList2, parcel.readString());
        }
    }
}

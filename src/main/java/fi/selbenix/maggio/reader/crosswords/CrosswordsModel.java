/*
 * Describes one crossword parsed from JSON: its bounds, the coordinate space they are measured in,
 * and its list of boxes. rect turns the four bounds values into a RectF. wordForBox finds the
 * boxes of the word that runs through a given box by asking each box for its next or previous
 * neighbor in one orientation and following those indices back into the list.
 */
package fi.selbenix.maggio.reader.crosswords;

import android.graphics.RectF;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import kotlin.ResultKt;

/** A data object representing crossword puzzle. */

public final class CrosswordsModel {

    @SerializedName("id")
    private final String id;

    /** An ordered [x1, y1, x2, y2] array, relative to the coordinate space */
    @SerializedName("bounds")
    private final ArrayList<Float> bounds;

    @SerializedName("coordinate_space")
    private final String coordinateSpace;

    /**
     * The neighbor values stored in each box are positions in this list, which is how wordForBox
     * moves from box to box.
     */
    @SerializedName("boxes")
    private final ArrayList<CrosswordsBoxModel> boxes;

    public final String getId() {
        return this.id;
    }

    public final ArrayList<Float> getBounds() {
        return this.bounds;
    }


    public final String getCoordinateSpace() {
        return coordinateSpace;
    }

    public final ArrayList<CrosswordsBoxModel> getBoxes() {
        return boxes;
    }

    public CrosswordsModel(String id, ArrayList<Float> bounds, String coordinateSpace, ArrayList<CrosswordsBoxModel> boxes) {
        ResultKt.checkNotNullParameter(id, "id");
        ResultKt.checkNotNullParameter(bounds, "bounds");
        ResultKt.checkNotNullParameter(coordinateSpace, "coordinateSpace");
        ResultKt.checkNotNullParameter(boxes, "boxes");
        this.id = id;
        this.bounds = bounds;
        this.coordinateSpace = coordinateSpace;
        this.boxes = boxes;
    }

    /**
     * bounds needs at least four entries, read as left, top, right and bottom. Fewer entries throw
     * IndexOutOfBoundsException, and a null entry fails the check.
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
     * Returns box ids, not indices, with the chosen box first, then the boxes after it, then the
     * boxes before it, nearest first. For a horizontal word over boxes 3 to 6 chosen at 5, the ids
     * come out as 5, 6, 4, 3, so the list is not in reading order. An out-of-range boxIndex throws
     * from ArrayList.get.
     */
    public final ArrayList<String> wordForBox(int boxIndex, CrosswordsOrientation orientation) {
        ResultKt.checkNotNullParameter(orientation, "orientation");
        ArrayList<String> selectedIds = new ArrayList<>();
        Object object = this.boxes.get(boxIndex);
        ResultKt.checkNotNullExpressionValue(object, "get(...)");
        CrosswordsBoxModel model = (CrosswordsBoxModel) object;
        selectedIds.add(model.getId());
        CrosswordsBoxModel nextModel = model;
        Integer nextNeighor;
        // Each walk stops when the current box is flagged as the word's end in this orientation or
        // has no neighbor in that direction.
        for (nextNeighor = model.nextNeighbor(orientation); nextNeighor != null; nextNeighor = nextModel.nextNeighbor(orientation)) {
            object = this.boxes.get(nextNeighor);
            ResultKt.checkNotNullExpressionValue(object, "get(...)");
            nextModel = (CrosswordsBoxModel) object;
            selectedIds.add(nextModel.getId());
        }
        // Walk backwards starting again from the selected box
        CrosswordsBoxModel prevModel = model;
        Integer prevNeighor;
        for (prevNeighor = model.prevNeighbor(orientation); prevNeighor != null; prevNeighor = prevModel.prevNeighbor(orientation)) {
            object = this.boxes.get(prevNeighor);
            ResultKt.checkNotNullExpressionValue(object, "get(...)");
            prevModel = (CrosswordsBoxModel) object;
            selectedIds.add(prevModel.getId());
        }
        return selectedIds;
    }
}

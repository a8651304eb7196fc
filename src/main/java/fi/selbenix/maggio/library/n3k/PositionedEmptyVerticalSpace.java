/*
 * Builds a placeholder positioned item: an invisible Styling node with clear colour, no children,
 * vertical child layout and zero insets. It is placed at the given source rect with a zero target
 * rect. Its only caller-supplied content is the simulation description and the source rect.
 */
package fi.selbenix.maggio.library.n3k;

import kotlin.collections.EmptyList;
import kotlin.collections.MapsKt;

public final class PositionedEmptyVerticalSpace {
    private final PositionedItem positionedItem;

    public PositionedEmptyVerticalSpace(LayoutRect sourceRect, String simulationDescription) {
        LayoutRect targetRect = LayoutRect.Companion.getZero();
        DisplayColorVariants clear = DisplayColorVariants.Companion.getClear();
        DisplayItem.Styling.ChildLayout.LinearVertical linearVertical = DisplayItem.Styling.ChildLayout.LinearVertical.INSTANCE;
        EdgeInsets zeroInsets = EdgeInsets.Companion.getZero();
        EmptyList emptyList = EmptyList.INSTANCE;
        DisplayItem.Styling styledDisplayItem = new DisplayItem.Styling(null, clear, emptyList, null, null, linearVertical, 0.0, emptyList, 0, null, null, simulationDescription, null, null, null, zeroInsets, null, false, null, null, MapsKt.emptyMap(), emptyList, null, emptyList, null, null, null);
        this.positionedItem = new PositionedItem(sourceRect, targetRect, styledDisplayItem, emptyList);
    }

    public final PositionedItem getPositionedItem() {
        return this.positionedItem;
    }
}

/*
 * Finds which top-level positioned items contain a video that needs exclusive playback, searching
 * each item's children recursively. The result lists zero-based indexes into the given list in
 * ascending order.
 */
package fi.selbenix.maggio.library.n3k;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.collections.CollectionsKt;

public final class VideoItemsKt {
    public static final List<Integer> indexesOfItemsWithExclusiveVideo(List<PositionedItem> items) {
        ArrayList arrayList = new ArrayList();
        Iterator<PositionedItem> it = items.iterator();
        int index = 0;
        while (it.hasNext()) {
            PositionedItem next = it.next();
            int nextIndex = index + 1;
            // index turns negative only after Integer.MAX_VALUE items, and that branch never
            // returns normally.
            if (index >= 0) {
                Integer num = null;
                // Only the top-level index is recorded, so a match deep in the children still
                // reports its ancestor: a match under item 2 adds 2.
                if (getContainsExclusiveVideo(next)) {
                    num = Integer.valueOf(index);
                }
                if (num != null) {
                    arrayList.add(num);
                }
                index = nextIndex;
            } else {
                CollectionsKt.throwIndexOverflow();
                throw null;
            }
        }
        return arrayList;
    }

    private static final boolean getContainsExclusiveVideo(PositionedItem positionedItem) {
        DisplayItem displayItem = positionedItem.getDisplayItem();
        DisplayItem.Video video = displayItem instanceof DisplayItem.Video ? (DisplayItem.Video) displayItem : null;
        // An item that is itself such a video returns true before its children are looked at.
        if (video != null && video.getRequiresExclusivePlayback()) {
            return true;
        }
        List<PositionedItem> children = positionedItem.getChildren();
        if (children == null || children.isEmpty()) {
            return false;
        }
        // The search is depth-first and short-circuiting: the first matching child ends it.
        for (PositionedItem child : children) {
            if (getContainsExclusiveVideo(child)) {
                return true;
            }
        }
        return false;
    }
}

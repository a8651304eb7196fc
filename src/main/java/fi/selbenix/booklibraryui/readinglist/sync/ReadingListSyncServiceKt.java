/*
 * Rebuilds a reading list's items from pending edits. For items B at t1 and C at t2, with edits
 * ACTIVE A at t3, REMOVED C and ACTIVE B at t4, the merged list is A, B at t4, B at t1, C.
 * Dropping C gives A, B at t4, B at t1; keeping the first item per guid gives A, B at t4. A null
 * edit list counts as no edits, while a null list or null items gives an empty result even when
 * there are active edits.
 */
package fi.selbenix.booklibraryui.readinglist.sync;

import fi.selbenix.booklibraryui.model.ReadingList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.comparisons.ComparisonsKt;

public final class ReadingListSyncServiceKt {
    // Adds the active edits to the list's items, drops removed guids, keeps the first item per guid
    // and sorts by guid.
    public static final List<ReadingListItem> mergeReadingListEdits(List<IdentifiedReadingListEdit> readingListEdits, ReadingList readingList) {
        List activeItems;
        List items;
        List removedGuids;
        if (readingListEdits != null) {
            ArrayList<IdentifiedReadingListEdit> activeEdits = new ArrayList<>();
            for (IdentifiedReadingListEdit edit : readingListEdits) {
                // Edits whose state is null, such as unknown strings from NewStateParser, match
                // neither this filter nor the REMOVED one, so they are ignored.
                if (edit.getEdit().getNewState() == ReadingListEdit.NewState.ACTIVE) {
                    activeEdits.add(edit);
                }
            }
            activeItems = new ArrayList(CollectionsKt.collectionSizeOrDefault(activeEdits, 10));
            for (IdentifiedReadingListEdit identifiedReadingListEdit : activeEdits) {
                activeItems.add(new ReadingListItem(identifiedReadingListEdit.getEdit().getContentGuid(), identifiedReadingListEdit.getEdit().getChangedAt()));
            }
        } else {
            activeItems = CollectionsKt.emptyList();
        }
        if (readingListEdits != null) {
            ArrayList<IdentifiedReadingListEdit> removedEdits = new ArrayList<>();
            for (IdentifiedReadingListEdit edit : readingListEdits) {
                if (edit.getEdit().getNewState() == ReadingListEdit.NewState.REMOVED) {
                    removedEdits.add(edit);
                }
            }
            removedGuids = new ArrayList(CollectionsKt.collectionSizeOrDefault(removedEdits, 10));
            for (IdentifiedReadingListEdit removedEdit : removedEdits) {
                removedGuids.add(removedEdit.getEdit().getContentGuid());
            }
        } else {
            removedGuids = CollectionsKt.emptyList();
        }
        // This check comes after the edits are split, so active edits are discarded when there is
        // no list.
        if (readingList == null || (items = readingList.getItems()) == null) {
            return CollectionsKt.emptyList();
        }
        // Edit items come before existing items, so the distinct pass keeps the edit's changedAt.
        // Among duplicate ACTIVE edits, the earliest in the list wins.
        List<ReadingListItem> merged = CollectionsKt.plus((Collection) activeItems, (Iterable) items);
        ArrayList<ReadingListItem> kept = new ArrayList<>();
        for (ReadingListItem item : merged) {
            // A removal beats an ACTIVE edit for the same guid in the same batch, because removals
            // filter the merged list.
            if (!removedGuids.contains(item.getGuid())) {
                kept.add(item);
            }
        }
        HashSet seenGuids = new HashSet();
        ArrayList<ReadingListItem> distinct = new ArrayList<>();
        for (ReadingListItem item : kept) {
            // HashSet.add returns false for a guid already seen, which skips later duplicates.
            if (seenGuids.add(item.getGuid())) {
                distinct.add(item);
            }
        }
        return CollectionsKt.sortedWith(distinct, new Comparator<ReadingListItem>() {
            @Override // java.util.Comparator
            public final int compare(ReadingListItem first, ReadingListItem second) {
                // Guids are compared by their string form, so the order is lexicographic on those
                // strings.
                return ComparisonsKt.compareValues(first.getGuid().toString(), second.getGuid().toString());
            }
        });
    }
}

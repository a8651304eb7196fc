/*
 * Holds a table-of-contents tree and looks up entries by walking the nested TocEntry lists depth
 * first, with each parent before its children. nextTocEntry returns the entry after a given one in
 * that order, and tocEntryWithTargetIdentifier returns the first entry whose target identifier
 * matches.
 */
package fi.selbenix.booklibraryui.books;

import java.util.List;

class Toc {
    public Toc(List<TocEntry> topLevelEntries) {
        mTopLevelEntries = topLevelEntries;
    }

    public TocEntry nextTocEntry(final TocEntry previousEntry) {
        return nextTocEntry(previousEntry, mTopLevelEntries, false);
    }

    public TocEntry tocEntryWithTargetIdentifier(final String targetIdentifier) {
        return tocEntryWithTargetIdentifier(targetIdentifier, mTopLevelEntries);
    }

    // *** Internal

    private static TocEntry nextTocEntry(final TocEntry previousEntry, final List<TocEntry> entries, boolean isPrevious) {
        // isPrevious becomes true once the given entry, matched by reference, has been passed, and
        // the next entry visited is returned. For A with children A1 and A2, followed by B, the
        // entry after A is A1, after A2 is B, and after B is null.
        for (TocEntry entry : entries) {
            if (isPrevious) {
                return entry;
            }

            if (entry == previousEntry) {
                isPrevious = true;
            }

            if (entry.getChildren().size() > 0) {
                // The flag is passed down, so a match on a parent makes its first child the
                // answer.
                TocEntry result = nextTocEntry(previousEntry, entry.getChildren(), isPrevious);
                if (result != null) {
                    return result;
                }
                // The previous entry was the last one in this subtree, so the next sibling follows it.
                if (!isPrevious && containsEntry(entry.getChildren(), previousEntry)) {
                    isPrevious = true;
                }
            }
        }

        return null;
    }

    /**
     * Searches the whole subtree by reference, to tell whether a child list held the given entry
     * anywhere below it.
     */
    private static boolean containsEntry(final List<TocEntry> entries, final TocEntry target) {
        for (TocEntry entry : entries) {
            if (entry == target || containsEntry(entry.getChildren(), target)) {
                return true;
            }
        }
        return false;
    }

    private static TocEntry tocEntryWithTargetIdentifier(String targetIdentifier, List<TocEntry> entries) {
        // The first match in depth-first order wins if identifiers repeat, and null is returned
        // when nothing matches.
        for (TocEntry entry : entries) {
            if (entry.getTargetIdentifier().equals(targetIdentifier)) {
                return entry;
            }

            if (entry.getChildren().size() > 0) {
                TocEntry result = tocEntryWithTargetIdentifier(targetIdentifier, entry.getChildren());
                if (result != null) {
                    return result;
                }
            }
        }
        return null;
    }

    // *** Properties

    private final List<TocEntry> mTopLevelEntries;

    @SuppressWarnings({"WeakerAccess", "RedundantSuppression"})
    public List<TocEntry> getTopLevelEntries() {
        return mTopLevelEntries;
    }
}

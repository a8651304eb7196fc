package fi.selbenix.booklibraryui.audiobooks

/**
 * Returns the entry in updatedToc that corresponds to oldEntry, or null when no entry has its
 * guid. A null oldEntry matches nothing.
 */
fun findOldEntryFromUpdatedToc(oldToc: Toc?, updatedToc: Toc, oldEntry: TocEntry?): TocEntry? {
    // duplicate entries may have different indexes in oldToc and updatedToc
    // keep track of the duplicates to find the same match for entries in two TOCs

    // following snippet is used to track entry duplicates
    var duplicateIndexesOfSelectedEntryFromOldToc: List<Int?>? = null
    var duplicateIndexesOfSelectedEntryFromUpdatedToc: List<Int?>? = null
    var matchedDuplicateIndex: Int? = null

    // when the selected entry from oldToc is duplicated in updatedToc,
    // match it by its position among the duplicates, else use the last match of duplicates
    var entry: TocEntry? = null
    if (oldToc != null) {
        duplicateIndexesOfSelectedEntryFromOldToc = oldToc.entries.mapIndexedNotNull { index, tocEntry ->
            if (tocEntry.guid == oldEntry?.guid) index else null
        }

        duplicateIndexesOfSelectedEntryFromUpdatedToc = updatedToc.entries.mapIndexedNotNull { index, tocEntry ->
            if (tocEntry.guid == oldEntry?.guid) index else null
        }

        // Example: oldEntry.index 5 with old duplicates [2, 5] is position 1, so in updated
        // duplicates [3, 7, 9] it maps to 7. If oldEntry.index is not among the old duplicates,
        // the last one, 9, is used.
        if ((duplicateIndexesOfSelectedEntryFromUpdatedToc.size >= 2)) {
            // Try to find the same position for selected track in both TOCs
            matchedDuplicateIndex = duplicateIndexesOfSelectedEntryFromUpdatedToc.getOrNull(duplicateIndexesOfSelectedEntryFromOldToc.indexOf(oldEntry?.index ?: -1))
                ?: // Fall back to picking the last match.
                duplicateIndexesOfSelectedEntryFromUpdatedToc.lastOrNull()

            entry = matchedDuplicateIndex?.let { duplicateIndex -> updatedToc.entries[duplicateIndex] }
        } else if (duplicateIndexesOfSelectedEntryFromUpdatedToc.size == 1) {
            entry = updatedToc.entries[duplicateIndexesOfSelectedEntryFromUpdatedToc[0]]
        }

        if (entry != null) {
            return entry
        }
    }
    // Without oldToc, the first entry with the same guid is taken.
    return updatedToc.entries.find {
        it.guid == oldEntry?.guid
    }
}

package fi.selbenix.maggio.library.streak

private val StreakActionKind.list: StreakList
    get() = when (this) {
        StreakActionKind.READ -> StreakList.READ_ARTICLES
        StreakActionKind.SHARE -> StreakList.SHARED_ARTICLES
    }

private fun StreakLists.items(actionKind: StreakActionKind): Map<String, StreakListItem> {
    return when (actionKind) {
        StreakActionKind.READ -> read
        StreakActionKind.SHARE -> shared
    }
}

private fun StreakLocalState.withoutActions(
    actionKind: StreakActionKind,
    completedIds: Set<String>,
): StreakLocalState {
    return when (actionKind) {
        // An empty completedIds leaves the queue unchanged. Every entry with a matching id is
        // dropped, not just the first.
        StreakActionKind.READ -> copy(
            readQueue = readQueue.filterNot { it.id in completedIds },
        )

        StreakActionKind.SHARE -> copy(
            shareQueue = shareQueue.filterNot { it.id in completedIds },
        )
    }
}

private fun StreakLocalState.queue(actionKind: StreakActionKind): List<StreakAction> {
    return when (actionKind) {
        StreakActionKind.READ -> readQueue
        StreakActionKind.SHARE -> shareQueue
    }
}

private fun StreakLocalState.pending(actionKind: StreakActionKind): List<StreakPendingId> {
    return when (actionKind) {
        StreakActionKind.READ -> readPending
        StreakActionKind.SHARE -> sharePending
    }
}

private fun StreakLocalState.withAction(
    actionKind: StreakActionKind,
    action: StreakAction,
): StreakLocalState {
    return withActions(actionKind, listOf(action))
}

private fun StreakLocalState.withActions(
    actionKind: StreakActionKind,
    actions: List<StreakAction>,
): StreakLocalState {
    return when (actionKind) {
        // New actions are prepended, so each queue runs newest first, keeping the given list's
        // order ahead of older entries.
        StreakActionKind.READ -> copy(readQueue = actions + readQueue)
        StreakActionKind.SHARE -> copy(shareQueue = actions + shareQueue)
    }
}

private fun StreakLists.withItem(
    actionKind: StreakActionKind,
    item: StreakListItem,
): StreakLists {
    return when (actionKind) {
        // Keyed by publisherId, so a later item for the same publisher replaces the earlier one.
        StreakActionKind.READ -> copy(read = read + (item.publisherId to item))
        StreakActionKind.SHARE -> copy(shared = shared + (item.publisherId to item))
    }
}

private fun StreakLocalState.withPending(
    actionKind: StreakActionKind,
    pendingId: StreakPendingId,
): StreakLocalState {
    // Pending ids are appended, unlike queued actions, and duplicates are kept.
    return withPendingIds(actionKind, pending(actionKind) + pendingId)
}

private fun StreakLocalState.withPendingIds(
    actionKind: StreakActionKind,
    pendingIds: List<StreakPendingId>,
): StreakLocalState {
    return when (actionKind) {
        StreakActionKind.READ -> copy(readPending = pendingIds)
        StreakActionKind.SHARE -> copy(sharePending = pendingIds)
    }
}

/**
 * Entries from other come first in each list. Completed days are merged without duplicates and
 * sorted, e.g. [3, 1] + [1, 2] gives [1, 2, 3].
 */
private operator fun StreakLocalState.plus(other: StreakLocalState): StreakLocalState {
    return StreakLocalState(
        readQueue = other.readQueue + readQueue,
        shareQueue = other.shareQueue + shareQueue,
        readPending = other.readPending + readPending,
        sharePending = other.sharePending + sharePending,
        completedDayQueue = (other.completedDayQueue + completedDayQueue).distinct().sorted(),
    )
}

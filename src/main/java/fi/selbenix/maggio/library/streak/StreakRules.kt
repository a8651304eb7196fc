package fi.selbenix.maggio.library.streak

import java.time.Duration
import java.time.Instant
import java.time.LocalDate

/// The streak engine's rules: day materialisation, completion (incl. the edge
/// cases), and the item-date-less wait/resolve/prune phases.
/// Stateless — pure functions of the inputs they are given; thresholds and the
/// time zone are injected configuration, never read from defaults.
///
/// All "now" parameters are injected.
class StreakRules(
  val calendar: StreakCalendar,
  val viewThreshold: Int?,
  val shareThreshold: Int?,
) {

  /// Convenience constructor taking the service configuration (zone + thresholds).
  constructor(config: StreakServiceConfig) : this(
    calendar = StreakCalendar(config.zone),
    viewThreshold = config.viewThreshold,
    shareThreshold = config.shareThreshold,
  )

  // MARK: - The streak-counting test

  /// Whether an action/item pair counts for its calendar day: the item was
  /// published on the same day the user acted on it (same zone). The streak never
  /// looks back to older articles.
  fun counts(action: StreakAction): Boolean =
    counts(itemDate = action.itemDate, actionDate = action.actionDate)

  /// The same-day test for a raw item/action pairing.
  fun counts(itemDate: Instant, actionDate: Instant): Boolean =
    calendar.day(itemDate) == calendar.day(actionDate)

  /**
   * A null threshold is never reached; a threshold of 0 is reached by any count, including zero.
   */
  private fun reaches(threshold: Int?, count: Int): Boolean {
    val t = threshold ?: return false
    return count >= t
  }

  // MARK: - Days and counts

  /// Every day that counts as completed: day entries in the lists plus the
  /// optimistic local additions.
  fun allCompletedDays(lists: StreakLists, local: StreakLocalState): Set<LocalDate> =
    lists.completedDays + local.completedDayQueue

  fun count(
    items: Map<String, StreakListItem>,
    day: LocalDate,
    excludedIds: Set<String> = emptySet(),
  ): Int {
    var count = 0
    for (item in items.values) {
      val itemDate = item.itemDate ?: continue
      val actionDate = item.actionDate ?: continue
      if (item.publisherId in excludedIds) continue
      // Both dates must fall on the given day in the calendar's zone; items lacking either date
      // never count.
      if (calendar.day(itemDate) == day && calendar.day(actionDate) == day) count++
    }
    return count
  }

  // MARK: - Edge cases

  /// Whether a day completes by edge case: at most (threshold − 1) items
  /// were eligible (item-dated that day) and every one was read on that same day.
  /// A threshold of 0 ("every activity") leaves no count short of the threshold,
  /// so edge cases never apply.
  fun edgeCaseCompletes(
    day: LocalDate,
    itemDates: Map<String, Instant>,
    readItems: Map<String, StreakListItem>,
  ): Boolean {
    val threshold = viewThreshold ?: return false
    val eligibleIds = itemDates.filterValues { calendar.day(it) == day }.keys
    // A threshold of 0 always returns here, and with threshold 3 only days with at most two
    // item-dated articles reach the next checks.
    if (eligibleIds.size >= threshold) return false
    // A day with no article item-dated on it completes by edge case.
    if (eligibleIds.isEmpty()) return true
    // An eligible article missing from the read items, or without an action date, blocks
    // completion.
    return eligibleIds.all { readItems[it]?.actionDate?.let(calendar::day) == day }
  }

  // MARK: - The local delta over the lists

  /// A list with the local actions overlaid — the counting source for the open
  /// day. Actions overlay when they *count* (same-day item date) or their id
  /// isn't already listed.
  fun effectiveItems(
    items: Map<String, StreakListItem>,
    actions: List<StreakAction>,
  ): Map<String, StreakListItem> {
    // The input map is copied, so the lists passed in stay unchanged.
    val result = items.toMutableMap()
    // Writes are applied in queue order, so a later write for the same id replaces an earlier one.
    for (action in planFlush(actions, items).writes) {
      result[action.publisherId] =
        StreakListItem(
          publisherId = action.publisherId,
          itemDate = action.itemDate,
          actionDate = action.actionDate,
        )
    }
    return result
  }

  // MARK: - Staleness

  fun isTooOld(actionDate: Instant, now: Instant): Boolean =
    Duration.between(actionDate, now) > MAXIMUM_ACTION_AGE

  // MARK: - Completion

  /// The days that newly complete at `now`: yesterday and today, each when it
  /// isn't completed yet and either threshold is reached. Without any threshold,
  /// today completes outright.
  fun newlyCompletedDays(
    now: Instant,
    lists: StreakLists,
    local: StreakLocalState,
    excludedIds: Set<String> = emptySet(),
  ): List<LocalDate> {
    val today = calendar.day(now)
    val alreadyCompleted = allCompletedDays(lists, local)
    // Without thresholds yesterday is never a candidate, and today completes even with no
    // activity.
    if (viewThreshold == null && shareThreshold == null) {
      return if (today in alreadyCompleted) emptyList() else listOf(today)
    }
    val read = effectiveItems(lists.read, local.readQueue)
    val shared = effectiveItems(lists.shared, local.shareQueue)
    // Only the open day and its calendar predecessor are candidates.
    val candidates = listOf(today.minusDays(1), today)
    return candidates
      .filter { day ->
        val countsReached =
          reaches(viewThreshold, count(read, day, excludedIds)) ||
            reaches(shareThreshold, count(shared, day, excludedIds))
        // Days already completed, in the lists or the local queue, are never returned again.
        day !in alreadyCompleted && countsReached
      }
  }

  // MARK: - Waiting, resolving, pruning

  /// Drops queued and pending actions older than `MAXIMUM_ACTION_AGE`; the
  /// completed-day queue is kept as is.
  fun pruned(state: StreakLocalState, now: Instant): StreakLocalState =
    state.copy(
      readQueue = state.readQueue.filterNot { isTooOld(it.actionDate, now) },
      shareQueue = state.shareQueue.filterNot { isTooOld(it.actionDate, now) },
      readPending = state.readPending.filterNot { isTooOld(it.actionDate, now) },
      sharePending = state.sharePending.filterNot { isTooOld(it.actionDate, now) },
    )

  /// Resolves waiting events against the item-date map: countable items with a
  /// known date become actions; items that aren't countable, or are too old, are
  /// discarded; the rest keep waiting.
  fun resolvePending(
    pending: List<StreakPendingId>,
    index: StreakArticleDateIndex,
    now: Instant,
  ): Resolution {
    val resolved = ArrayList<Resolution.Resolved>()
    val remaining = ArrayList<StreakPendingId>()
    val discarded = ArrayList<StreakPendingId>()
    for (entry in pending) {
      val itemDate = index.get(entry.publisherId)
      when {
        // Age and countability are checked before the date, so a too-old or non-countable entry is
        // discarded even when its item date is known.
        isTooOld(entry.actionDate, now) || !index.isCountable(entry.publisherId) ->
          discarded.add(entry)
        itemDate != null -> resolved.add(Resolution.Resolved(entry, itemDate))
        else -> remaining.add(entry)
      }
    }
    return Resolution(resolved, remaining, discarded)
  }

  data class Resolution(
    val resolved: List<Resolved>,
    val remaining: List<StreakPendingId>,
    val discarded: List<StreakPendingId>,
  ) {
    data class Resolved(val pending: StreakPendingId, val itemDate: Instant) {
      /**
       * Built on each access, so every read yields a new action.
       */
      val action: StreakAction
        get() =
          StreakAction(
            id = pending.id,
            publisherId = pending.publisherId,
            itemDate = itemDate,
            actionDate = pending.actionDate,
          )
    }
  }

  // MARK: - Flushing

  /// Splits queued actions into writes and drops: an action that doesn't count
  /// drops when its id is already listed or already planned; every other action
  /// is written.
  fun planFlush(actions: List<StreakAction>, items: Map<String, StreakListItem>): FlushPlan {
    val writes = ArrayList<StreakAction>()
    val drops = ArrayList<StreakAction>()
    val alreadyPlanned = LinkedHashSet<String>()
    for (action in actions) {
      // An id counts as present once an earlier action in this same batch was written, so a second
      // non-counting action for a new id drops while the first is written.
      val present = action.publisherId in items || action.publisherId in alreadyPlanned
      // Counting actions are always written, even when their id is already listed or planned; only
      // non-counting duplicates drop.
      if (!counts(action) && present) drops.add(action)
      else {
        writes.add(action)
        alreadyPlanned.add(action.publisherId)
      }
    }
    return FlushPlan(writes, drops)
  }

  data class FlushPlan(val writes: List<StreakAction>, val drops: List<StreakAction>)

  // MARK: - Lifetime read set

  /// Every article the user has read, known locally from the lists, the
  /// optimistic read queue and the pending reads.
  fun readArticleIds(lists: StreakLists, local: StreakLocalState): Set<String> =
    lists.read.keys +
      local.readQueue.map { it.publisherId } +
      local.readPending.map { it.publisherId }

  // MARK: - Status

  fun status(
    now: Instant,
    lists: StreakLists,
    local: StreakLocalState,
    excludedIds: Set<String> = emptySet(),
  ): StreakServiceStreakStatus {
    val today = calendar.day(now)
    val completed = allCompletedDays(lists, local)
    // With both thresholds off, the status reports thresholds of 0 rather than null.
    val thresholdsOff = viewThreshold == null && shareThreshold == null
    return StreakServiceStreakStatus(
      shareCount = count(effectiveItems(lists.shared, local.shareQueue), today, excludedIds),
      requiredShareCount = if (thresholdsOff) 0 else shareThreshold,
      viewCount = count(effectiveItems(lists.read, local.readQueue), today, excludedIds),
      requiredViewCount = if (thresholdsOff) 0 else viewThreshold,
      streakLength = streakLength(completed, today),
      isTodayComplete = today in completed,
    )
  }

  fun streakLength(completed: Set<LocalDate>, today: LocalDate): Int {
    // A streak is still alive without today as long as yesterday completed.
    var anchor = if (today in completed) today else today.minusDays(1)
    var length = 0
    // The walk stops at the first missing day: with yesterday and the day before completed and
    // today not, the length is 2.
    while (anchor in completed) {
      length++
      anchor = anchor.minusDays(1)
    }
    return length
  }

  /**
   * An action exactly 48 hours old still counts, because the age comparison is strictly
   * greater-than.
   */
  companion object {
    /// How old an action may get before it no longer counts.
    val MAXIMUM_ACTION_AGE: Duration = Duration.ofHours(48)
  }
}

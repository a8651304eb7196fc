package fi.selbenix.maggio.library.streak

import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/**
 * Tests StreakRules as plain functions over a StreakCalendar zone and optional view and share
 * thresholds, with no Android or storage. The helpers build actions from instant strings, and
 * lists that hold only read items and completed days. The tests cover which actions count, when
 * today completes, the streak's length, the few-articles edge case, expiry and a flush's plan.
 */
class StreakRulesTest {
    private val helsinki = ZoneId.of("Europe/Helsinki")
    private val utc = ZoneId.of("UTC")

    /**
     * Helsinki, two views and no share threshold apply unless given; null turns a threshold off.
     */
    private fun rules(zone: ZoneId = helsinki, views: Int? = 2, shares: Int? = null) =
        StreakRules(StreakCalendar(zone), views, shares)

    private fun at(text: String) = Instant.parse(text)

    /**
     * The one string fills both the action id and the article it names; copy(id = ...) changes
     * only the first.
     */
    private fun action(id: String, item: String, acted: String) = StreakAction(id, id, at(item), at(acted))

    private fun lists(
        read: Map<String, StreakListItem> = emptyMap(),
        completed: Set<LocalDate> = emptySet(),
    ) = StreakLists(read = read, shared = emptyMap(), completedDays = completed)

    @Test
    fun anActionCountsOnlyWhenItemAndActionShareTheZonesDay() {
        // 23:30 and 00:30 UTC are one Helsinki day (01:30 and 02:30) but two UTC days.
        val late = action("a", "2026-03-01T23:30:00Z", "2026-03-02T00:30:00Z")
        assertTrue(rules(helsinki).counts(late))
        assertFalse(rules(utc).counts(late))
    }

    @Test
    fun theQueuedReadsCompleteTodayOnceTheThresholdIsReached() {
        val now = at("2026-03-02T10:00:00Z")
        val today = LocalDate.of(2026, 3, 2)
        val one = StreakLocalState.EMPTY.copy(readQueue = listOf(action("a", "2026-03-02T06:00:00Z", "2026-03-02T08:00:00Z")))
        // One read of today's article against a threshold of 2 completes nothing.
        assertEquals(emptyList<LocalDate>(), rules().newlyCompletedDays(now, lists(), one))

        // An old article read today does not count.
        val withOld = one.copy(readQueue = one.readQueue + action("old", "2026-02-20T06:00:00Z", "2026-03-02T09:00:00Z"))
        assertEquals(emptyList<LocalDate>(), rules().newlyCompletedDays(now, lists(), withOld))

        val two = one.copy(readQueue = one.readQueue + action("b", "2026-03-02T07:00:00Z", "2026-03-02T09:00:00Z"))
        // A second same-day read makes two, which meets the threshold, so today is returned.
        assertEquals(listOf(today), rules().newlyCompletedDays(now, lists(), two))
        // A day already in the lists is never returned again, and excluded articles don't count.
        assertEquals(emptyList<LocalDate>(), rules().newlyCompletedDays(now, lists(completed = setOf(today)), two))
        assertEquals(emptyList<LocalDate>(), rules().newlyCompletedDays(now, lists(), two, excludedIds = setOf("b")))
        // Without thresholds today completes outright.
        assertEquals(listOf(today), rules(views = null).newlyCompletedDays(now, lists(), StreakLocalState.EMPTY))
    }

    @Test
    fun theStreakRunsBackFromTodayOrYesterdayAndTheStatusReportsIt() {
        val today = LocalDate.of(2026, 3, 2)
        val r = rules()
        // Today isn't complete, so the run starts at yesterday: yesterday and the day before make
        // 2, and the gap before four days ago ends it.
        assertEquals(2, r.streakLength(setOf(today.minusDays(1), today.minusDays(2), today.minusDays(4)), today))
        assertEquals(1, r.streakLength(setOf(today), today))
        assertEquals(0, r.streakLength(setOf(today.minusDays(2)), today))

        val now = at("2026-03-02T10:00:00Z")
        val read = mapOf("a" to StreakListItem("a", at("2026-03-02T06:00:00Z"), at("2026-03-02T07:00:00Z")))
        // The one read in the lists counts as a view and yesterday's completed day makes the
        // streak 1, while today stays at 1 of 2.
        val status = r.status(now, lists(read = read, completed = setOf(today.minusDays(1))), StreakLocalState.EMPTY)
        assertEquals(1, status.viewCount)
        assertEquals(2, status.requiredViewCount)
        assertEquals(null, status.requiredShareCount)
        assertEquals(1, status.streakLength)
        assertFalse(status.isTodayComplete)
        // With no view threshold the required view count is 0, while the missing share threshold
        // reports null.
        assertEquals(0, rules(views = null).status(now, lists(), StreakLocalState.EMPTY).requiredViewCount)
    }

    @Test
    fun edgeCasesCompleteADayWithFewArticlesWhenAllWereReadThatDay() {
        val day = LocalDate.of(2026, 3, 2)
        val r = rules(views = 3)
        val dates = mapOf("a" to at("2026-03-02T06:00:00Z"), "b" to at("2026-03-02T07:00:00Z"))
        val readA = StreakListItem("a", dates["a"], at("2026-03-02T08:00:00Z"))
        val readB = StreakListItem("b", dates["b"], at("2026-03-03T08:00:00Z"))
        // With a threshold of 3 but only two articles that day, the day completes once every
        // article was read on that same day. a alone fails, b read a day late fails, and b read
        // that day passes.
        assertFalse(r.edgeCaseCompletes(day, dates, mapOf("a" to readA)))
        assertFalse(r.edgeCaseCompletes(day, dates, mapOf("a" to readA, "b" to readB)))
        assertTrue(r.edgeCaseCompletes(day, dates, mapOf("a" to readA, "b" to readB.copy(actionDate = at("2026-03-02T09:00:00Z")))))
        assertTrue(r.edgeCaseCompletes(day, emptyMap(), emptyMap()))
        assertFalse(rules(views = 2).edgeCaseCompletes(day, dates, emptyMap()))
    }

    @Test
    fun pendingAndQueuedActionsExpireAfter48Hours() {
        val now = at("2026-03-04T10:00:00Z")
        val exact = StreakPendingId("p1", "a", at("2026-03-02T10:00:00Z"))
        val old = StreakPendingId("p2", "b", at("2026-03-02T09:59:59Z"))
        // exact is 48 hours old to the second and stays; old is one second older and goes, so the
        // limit is inclusive.
        val pruned = rules().pruned(StreakLocalState.EMPTY.copy(readPending = listOf(exact, old)), now)
        assertEquals(listOf(exact), pruned.readPending)
    }

    @Test
    fun aFlushWritesCountingActionsAndDropsNonCountingRepeats() {
        val counting = action("a", "2026-03-02T06:00:00Z", "2026-03-02T08:00:00Z")
        val late = action("a", "2026-03-01T06:00:00Z", "2026-03-02T08:00:00Z").copy(id = "x")
        val fresh = action("c", "2026-03-01T06:00:00Z", "2026-03-02T08:00:00Z")
        // late repeats article a, which counting already covers, and its article is a day older
        // than its action, so it is dropped. fresh is just as late but names a new article, so it
        // is still written.
        val plan = rules().planFlush(listOf(counting, late, fresh), emptyMap())
        assertEquals(listOf(counting, fresh), plan.writes)
        assertEquals(listOf(late), plan.drops)
    }
}

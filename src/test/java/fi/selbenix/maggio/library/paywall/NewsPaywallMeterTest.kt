/*
 * Drives NewsPaywallMeter with a clock the test sets, a SharedPreferences store and a scheduler
 * that only records timers. Period changes and timer firings therefore happen when the test
 * chooses.
 */
package fi.selbenix.maggio.library.paywall

import android.app.Application
import org.robolectric.RuntimeEnvironment
import fi.selbenix.common.interfaces.Clock
import fi.selbenix.maggio.library.util.PluralFormatString
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.util.Date
import java.util.GregorianCalendar

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class NewsPaywallMeterTest {
    /**
     * GregorianCalendar months start at 0, so 0 is January and 11 is December.
     */
    private var now: Date = date(2026, 0, 15, 12, 0)
    private val clock = Clock { now }
    /**
     * Each scheduled timer is kept as its start time and task; nothing runs until a test calls the
     * task.
     */
    private val timers = mutableListOf<Pair<Date, () -> Unit>>()
    private val store = SharedPreferencesMeterDataStore(RuntimeEnvironment.getApplication())

    private fun date(year: Int, month: Int, day: Int, hour: Int, minute: Int): Date =
        GregorianCalendar(year, month, day, hour, minute).time

    /**
     * A monthly meter; the plural string's first form shows for zero and two, the second for one.
     */
    private fun meter(freeArticles: Int) = NewsPaywallMeter(
        NewsPaywallMeterConfig(
            freeArticles, "month",
            MeterDisplayConfig(PluralFormatString("%d free articles left", "%d free article left"), null),
            null, null, null, null
        ),
        store, clock
    ) { start, task -> timers.add(start to task) }

    @Test
    fun countsFreeArticlesUpToTheLimitAndKeepsThemInTheStore() {
        val meter = meter(2)
        meter.useFreeArticle("a")
        assertEquals("1 free article left", meter.remainingFreeArticlesStateText)
        meter.useFreeArticle("b")
        // Past the limit of two: c is not granted, as the assertions below show.
        meter.useFreeArticle("c")

        // A meter built later on the same store reads what the first one stored.
        val again = meter(2)
        assertTrue(again.areAllFreeArticlesUsed)
        assertEquals(0, again.numberOfRemainingFreeArticles())
        assertEquals("0 free articles left", again.remainingFreeArticlesStateText)
        assertTrue(again.hasAccessTo("a") && again.hasAccessTo("b"))
        assertFalse(again.hasAccessTo("c"))
        // A lower limit than the count used never gives a negative remainder.
        assertEquals(0, meter(1).numberOfRemainingFreeArticles())
    }

    @Test
    fun aNewCalendarMonthStartsTheCountAgain() {
        now = date(2026, 0, 31, 23, 59)
        val meter = meter(1)
        meter.useFreeArticle("a")
        assertTrue(meter.hasAccessTo("a"))

        // One minute after the month ended, a no longer counts and the full allowance is back.
        now = date(2026, 1, 1, 0, 1)
        assertFalse(meter.hasAccessTo("a"))
        assertEquals(1, meter.numberOfRemainingFreeArticles())

        // The same month of another year is another period too.
        meter.useFreeArticle("b")
        // Same month number, next year: a new period with nothing used.
        now = date(2027, 1, 10, 12, 0)
        assertEquals(0, meter.numberOfUsedFreeArticles())
    }

    @Test
    fun periodTimerFiresAtTheNextMonthAndTellsTheListener() {
        now = date(2026, 11, 20, 15, 30)
        val meter = meter(3)
        var changes = 0
        meter.periodChangeListener = { changes++ }

        // The first timer falls at midnight on the first day of the next month, here in the next
        // year.
        assertEquals(date(2027, 0, 1, 0, 0), timers.single().first)
        now = date(2027, 0, 1, 0, 0)
        // Firing the task after moving the clock tells the listener once and schedules the month
        // after.
        timers.single().second()
        assertEquals(1, changes)
        assertEquals(date(2027, 1, 1, 0, 0), timers.last().first)
    }
}

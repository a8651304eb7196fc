/*
 * Drives TimerHandler on Robolectric's paused main looper, advancing fake time with idleFor, to
 * check that the pause callback runs once when a timer ends, that a new runAfter replaces the
 * running timer, and that cancel stops one.
 */
package fi.selbenix.booklibraryui.audiobooks

import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import android.os.Looper

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class SleepTimerTest {
    private val looper = shadowOf(Looper.getMainLooper())

    @Test
    fun theTimerPausesOnceAtItsEndAndAReplacedOrCancelledTimerDoesNot() {
        val timer = TimerHandler()
        var pauses = 0
        val ticks = mutableListOf<Long?>()
        // Every tick appends timeRemaining, so a non-empty ticks list shows the tick callback ran.
        timer.runAfter(60_000L, { pauses++ }, { ticks += timer.timeRemaining })

        looper.idleFor(Duration.ofSeconds(30))
        assertEquals(0, pauses)
        assertTrue(timer.timeRemaining != null)

        // A new timer replaces the running one.
        timer.runAfter(10_000L, { pauses++ }, {})
        // This reaches 70 seconds in all, past both the 10-second and the 60-second timer, so a
        // single pause shows the replaced timer never fired.
        looper.idleFor(Duration.ofSeconds(40))
        assertEquals(1, pauses)
        assertNull(timer.timeRemaining)

        timer.runAfter(5_000L, { pauses++ }, {})
        timer.cancel()
        looper.idleFor(Duration.ofSeconds(10))
        assertEquals(1, pauses)
        assertTrue(ticks.isNotEmpty())
    }
}

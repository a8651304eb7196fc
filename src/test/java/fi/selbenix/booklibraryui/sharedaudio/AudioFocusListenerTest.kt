/*
 * Checks how AudioFocusListener handles focus loss and regain, counting its play and pause
 * callbacks. A transient loss pauses once and plays again on regain, while a permanent loss pauses
 * with no later play.
 */
package fi.selbenix.booklibraryui.sharedaudio

import fi.selbenix.common.audio.AudioPlayerFocusManager.LossReason
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class AudioFocusListenerTest {
    private var plays = 0
    private var pauses = 0

    /** A player that was playing when a transient loss came. */
    private val listener = AudioFocusListener(
        { plays++; true },
        { resume -> pauses++; resume(true) },
        { pauses++ },
    )

    @Test
    fun transientLossResumesOnRegainButPermanentLossDoesNot() {
        listener.onDidLoseFocus(LossReason.FOCUS_TRANSIENT)
        // A second loss before regain is not handled again.
        listener.onDidLoseFocus(LossReason.PHONE_RING)
        listener.onDidGainFocus(true)
        // The transient loss paused once and the regain played once; the ring that came while
        // focus was still lost added nothing.
        assertEquals(1, pauses)
        assertEquals(1, plays)

        listener.onDidLoseFocus(LossReason.FOCUS)
        listener.onDidGainFocus(true)
        // The permanent loss adds a second pause, but regaining focus afterwards leaves plays at
        // 1.
        assertEquals(2, pauses)
        assertEquals(1, plays)
    }
}

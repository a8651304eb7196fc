package fi.selbenix.maggio.library.streak

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import fi.selbenix.common.ApplicationLifecycle
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.map
import androidx.core.content.ContextCompat

/**
 * Production [StreakLifecycleSignals] wiring for the live runtime.
 *
 * - [foreground] emits every time the app moves to the foreground.
 * - [clockChanged] wraps the [Intent.ACTION_TIME_CHANGED] /
 *   [Intent.ACTION_TIMEZONE_CHANGED] system broadcasts and unregisters the
 *   receiver when the collecting [callbackFlow] is closed.
 */
internal class StreakLiveLifecycleSignals(
    context: Context,
    lifecycle: ApplicationLifecycle,
) : StreakLifecycleSignals {

    private val foreground: Flow<Unit> =
        lifecycle.eventFlow
            .filter { it == ApplicationLifecycle.Event.AppToForeground }
            .map { /* project to Unit */ }

    /**
     * Cold flow: each collector registers its own receiver, so two collectors mean two
     * registrations.
     */
    private val clockChanged: Flow<Unit> = callbackFlow {
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                // trySend does not suspend, which onReceive cannot do; if the channel buffer is
                // full the signal is dropped.
                trySend(Unit)
            }
        }
        val filter = IntentFilter().apply {
            addAction(Intent.ACTION_TIME_CHANGED)
            addAction(Intent.ACTION_TIMEZONE_CHANGED)
        }
        // Registered as a non-exported receiver (flag 4).
        ContextCompat.registerReceiver(context, receiver, filter, null, null, ContextCompat.RECEIVER_NOT_EXPORTED)
        // Suspends until the collector cancels, then unregisters; without awaitClose, callbackFlow
        // fails when the block returns.
        awaitClose { context.unregisterReceiver(receiver) }
    }

    override fun getForeground(): Flow<Unit> = foreground

    override fun getClockChanged(): Flow<Unit> = clockChanged
}

/*
 * Bridges the audiobook player's local broadcasts to a PlayerAnalyticsEventListener. Building the
 * object registers one receiver for six action strings, so events start arriving at once.
 * onReceive routes each intent by action to a post method. That method hands postEvent a lambda
 * that picks the listener callback. postEvent reads the guid, optional track guid and position
 * from the extras and runs the lambda on the given executor. Intents lacking an action, extras or
 * a parseable guid are dropped silently.
 */
package fi.selbenix.booklibraryui.audiobooks

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import fi.selbenix.common.Guid
import java.util.concurrent.Executor

/**
 * Receives playback events broadcast by the audiobook player and forwards them to a [PlayerAnalyticsEventListener].
 *
 * @property context The Android Context used to register a BroadcastReceiver and retrieve a LocalBroadcastManager.
 * @property mainThreadExecutor The Executor used to dispatch playback events to the caller's main thread.
 * @property playerAnalyticsEventListener The listener that receives the playback events.
 */
class PlayerAnalyticsEventReceiver(
    context: Context,
    private val mainThreadExecutor: Executor,
    private val playerAnalyticsEventListener: PlayerAnalyticsEventListener
) {
    /**
     * Actions and extra keys share PREFIX. Senders must use these exact strings, because the
     * filter matches actions exactly and extras are looked up by these keys.
     */
    companion object {
        private const val PREFIX = "fi.selbenix.audiobooks.PlayerAnalyticsEventReceiver"

        const val ACTION_PLAYBACK_PROGRESS_EVENT = "$PREFIX.playbackProgressEvent"
        const val ACTION_TRACK_PLAYBACK_STARTED_EVENT = "$PREFIX.trackPlaybackStartedEvent"
        const val ACTION_PLAYBACK_STARTED_EVENT = "$PREFIX.playbackStartedEvent"
        const val ACTION_TRACK_PLAYBACK_PROGRESS_EVENT = "$PREFIX.trackPlaybackProgressEvent"
        const val ACTION_PLAYBACK_ENDED_EVENT = "$PREFIX.playbackEndedEvent"
        const val ACTION_TRACK_PLAYBACK_ENDED_EVENT = "$PREFIX.trackPlaybackEndedEvent"

        const val KEY_GUID = "$PREFIX.guid"
        const val KEY_TRACK_GUID = "$PREFIX.trackGuid"
        const val KEY_POSITION = "$PREFIX.position"
    }

    /**
     * Only intents sent through LocalBroadcastManager in this app process reach the receiver;
     * system-wide broadcasts do not.
     */
    private val localBroadcastManager = LocalBroadcastManager.getInstance(context)

    // region Broadcast receiver
    private val broadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // An intent with no action or no extras is ignored, since every handler needs at least
            // the guid from the extras.
            val action = intent?.action ?: return
            val extras = intent.extras ?: return

            // For a description of what each event means, see PlayerAnalyticsEventListener.
            when (action) {
                // Any other action falls through the when with no effect, though the filter admits
                // only these six.
                ACTION_PLAYBACK_PROGRESS_EVENT -> postOnPlayedEvent(extras)
                ACTION_TRACK_PLAYBACK_STARTED_EVENT -> postOnDidStartTrackPlayback(extras)
                ACTION_PLAYBACK_STARTED_EVENT -> postOnDidStartPlaybackEvent(extras)
                ACTION_TRACK_PLAYBACK_PROGRESS_EVENT -> postOnTrackPlaybackDidProgress(extras)
                ACTION_PLAYBACK_ENDED_EVENT -> postOnDidEndPlaybackEvent(extras)
                ACTION_TRACK_PLAYBACK_ENDED_EVENT -> postOnDidEndTrackPlayback(extras)
            }
        }
    }

    /**
     * Registration happens in the constructor, so listening starts as soon as the object exists.
     * The filter must list the same six actions that onReceive dispatches.
     */
    init {
        val filter = IntentFilter(ACTION_PLAYBACK_PROGRESS_EVENT)
        filter.addAction(ACTION_PLAYBACK_STARTED_EVENT)
        filter.addAction(ACTION_PLAYBACK_ENDED_EVENT)
        filter.addAction(ACTION_TRACK_PLAYBACK_STARTED_EVENT)
        filter.addAction(ACTION_TRACK_PLAYBACK_PROGRESS_EVENT)
        filter.addAction(ACTION_TRACK_PLAYBACK_ENDED_EVENT)
        localBroadcastManager.registerReceiver(broadcastReceiver, filter)
    }

    /**
     * Drops the event if KEY_GUID is absent or Guid.newGuid cannot parse it. The track guid is
     * optional: an absent or unparseable value becomes null. Extras are read on the receiving
     * thread, and only the listener call moves to mainThreadExecutor.
     */
    private fun postEvent(extras: Bundle, onCall: PlayerAnalyticsEventListener.(Guid, Guid?, Int) -> Unit) {
        val guidString = extras.getString(KEY_GUID) ?: return
        val guid = Guid.newGuid(guidString) ?: return
        val trackGuidString = extras.getString(KEY_TRACK_GUID)
        val trackGuid = trackGuidString?.let { Guid.newGuid(trackGuidString) }

        // Bundle.getInt returns 0 when KEY_POSITION is missing, so an absent position is reported
        // as 0 rather than dropped.
        val trackPosition = extras.getInt(KEY_POSITION)
        mainThreadExecutor.execute {
            // The first argument is the track guid when present, otherwise the publication guid.
            // For example, guid A with track guid B gives (B, B, position), and guid A alone gives
            // (A, null, position).
            playerAnalyticsEventListener.onCall(trackGuid ?: guid, trackGuid, trackPosition)
        }
    }

    /**
     * Publication-level start, end and progress events report the track guid when one was sent,
     * otherwise the publication guid.
     */
    private fun postOnDidEndPlaybackEvent(eventBundle: Bundle) = postEvent(eventBundle, { guid, trackGuid, playhead ->
        onDidEndPlayback(trackGuid ?: guid, playhead)
    })

    private fun postOnDidStartPlaybackEvent(eventBundle: Bundle) = postEvent(eventBundle, { guid, trackGuid, playhead ->
        onDidStartPlayback(trackGuid ?: guid, playhead)
    })

    /**
     * Track-level events need a parsed track guid. Without one, postEvent still schedules the
     * lambda, but the listener is not called.
     */
    private fun postOnDidStartTrackPlayback(eventBundle: Bundle) = postEvent(eventBundle, { _, trackGuid, playhead ->
        trackGuid?.let {
            onDidStartTrackPlayback(trackGuid, playhead)
        }
    })

    private fun postOnTrackPlaybackDidProgress(eventBundle: Bundle) = postEvent(eventBundle, { _, trackGuid, playhead ->
        trackGuid?.let {
            onTrackPlaybackDidProgress(trackGuid, playhead)
        }
    })

    private fun postOnDidEndTrackPlayback(eventBundle: Bundle) = postEvent(eventBundle, { _, trackGuid, playhead ->
        trackGuid?.let {
            onDidEndTrackPlayback(trackGuid, playhead)
        }
    })

    /**
     * ACTION_PLAYBACK_PROGRESS_EVENT reaches onPlaybackDidProgress, using the same guid choice as
     * the playback start and end events.
     */
    private fun postOnPlayedEvent(eventBundle: Bundle) = postEvent(eventBundle, { guid, trackGuid, playhead ->
        onPlaybackDidProgress(trackGuid ?: guid, playhead)
    })
    // endregion
}

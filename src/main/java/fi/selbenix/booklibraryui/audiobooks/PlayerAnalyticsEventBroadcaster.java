/*
 * Turns player events into local broadcasts for an analytics receiver. Every send method logs the
 * event and then calls sendBroadcast. sendBroadcast builds an Intent with the action, a GUID and a
 * position, and posts it through LocalBroadcastManager, so only receivers in the same app process
 * get it. Album-level methods always broadcast. Track-level methods broadcast only when a track
 * GUID is present; otherwise they just log a warning naming the album GUID.
 */
package fi.selbenix.booklibraryui.audiobooks;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import fi.selbenix.common.Log;

/**
 * PlayerAnalyticsEventBroadcaster handles notifications on playback progress to analytics
 */
public final class PlayerAnalyticsEventBroadcaster {
    /**
     * Album GUID, used as the GUID extra whenever no track GUID is given and in the missing-track
     * warnings.
     */
    private final String guidString;
    private final LocalBroadcastManager localBroadcastManager;

    public PlayerAnalyticsEventBroadcaster(Context context, String guidString) {
        this.guidString = guidString;
        this.localBroadcastManager = LocalBroadcastManager.getInstance(context);
    }

    /**
     * Unlike the track methods, a null trackGuid is allowed here, and the event is then sent for
     * the album.
     */
    public final void sendPlaybackStarted(final int position, final String trackGuid) {
        Log.debug(() -> playbackStartedMessage(position));
        sendBroadcast(position, trackGuid, PlayerAnalyticsEventReceiver.ACTION_PLAYBACK_STARTED_EVENT);
    }

    /**
     * The GUID extra falls back to the album. sendBroadcast(10, null, action) puts guidString
     * under KEY_GUID and adds no track extra. sendBroadcast(10, "t1", action) puts "t1" under both
     * KEY_GUID and KEY_TRACK_GUID.
     */
    private final void sendBroadcast(int position, String trackGuid, String action) {
        Intent intent = new Intent(action);
        intent.putExtra(PlayerAnalyticsEventReceiver.KEY_GUID, trackGuid != null ? trackGuid : this.guidString);
        if (trackGuid != null) {
            intent.putExtra(PlayerAnalyticsEventReceiver.KEY_TRACK_GUID, trackGuid);
        }
        intent.putExtra(PlayerAnalyticsEventReceiver.KEY_POSITION, position);
        this.localBroadcastManager.sendBroadcast(intent);
    }

    public final void sendPlaybackEnded(final int position, final String trackGuid) {
        Log.debug(() -> playbackEndedMessage(position));
        sendBroadcast(position, trackGuid, PlayerAnalyticsEventReceiver.ACTION_PLAYBACK_ENDED_EVENT);
    }

    public final void sendPlaybackProgress(final int position, final String trackGuid) {
        Log.verbose(() -> playbackProgressMessage(position));
        sendBroadcast(position, trackGuid, PlayerAnalyticsEventReceiver.ACTION_PLAYBACK_PROGRESS_EVENT);
    }

    /**
     * Takes trackGuid first, the reverse of sendPlaybackStarted. A null GUID drops the event after
     * a warning rather than falling back to the album GUID.
     */
    public final void sendTrackPlaybackStarted(final String trackGuid, final int position) {
        if (trackGuid == null) {
            Log.warn(() -> trackStartedWithoutGuidMessage(this));
        } else {
            Log.debug(() -> trackPlaybackStartedMessage(position));
            sendBroadcast(position, trackGuid, PlayerAnalyticsEventReceiver.ACTION_TRACK_PLAYBACK_STARTED_EVENT);
        }
    }

    /**
     * Same null check as the other track methods; only the verbose log level differs from start
     * and end.
     */
    public final void sendTrackPlaybackProgress(final String trackGuid, final int position) {
        if (trackGuid == null) {
            Log.warn(() -> trackProgressWithoutGuidMessage(this));
        } else {
            Log.verbose(() -> trackPlaybackProgressMessage(position));
            sendBroadcast(position, trackGuid, PlayerAnalyticsEventReceiver.ACTION_TRACK_PLAYBACK_PROGRESS_EVENT);
        }
    }

    public final void sendTrackPlaybackEnded(final String trackGuid, final int position) {
        if (trackGuid == null) {
            Log.warn(() -> trackEndedWithoutGuidMessage(this));
        } else {
            Log.debug(() -> trackPlaybackEndedMessage(position));
            sendBroadcast(position, trackGuid, PlayerAnalyticsEventReceiver.ACTION_TRACK_PLAYBACK_ENDED_EVENT);
        }
    }

    private static String playbackStartedMessage(int position) {
        return "Start time: " + position;
    }

    private static String playbackEndedMessage(int position) {
        return "End time: " + position;
    }

    private static String playbackProgressMessage(int position) {
        return "Position: " + position;
    }

    private static String trackStartedWithoutGuidMessage(PlayerAnalyticsEventBroadcaster broadcaster) {
        return "No track GUID for album: " + broadcaster.guidString;
    }

    private static String trackPlaybackStartedMessage(int position) {
        return "Start time: " + position;
    }

    private static String trackProgressWithoutGuidMessage(PlayerAnalyticsEventBroadcaster broadcaster) {
        return "No track GUID for album: " + broadcaster.guidString;
    }

    private static String trackPlaybackProgressMessage(int position) {
        return "Position: " + position;
    }

    private static String trackEndedWithoutGuidMessage(PlayerAnalyticsEventBroadcaster broadcaster) {
        return "No track GUID for album: " + broadcaster.guidString;
    }

    private static String trackPlaybackEndedMessage(int position) {
        return "End time: " + position;
    }
}

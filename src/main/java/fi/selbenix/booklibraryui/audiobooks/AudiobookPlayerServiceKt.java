/*
 * Collects the string constants for custom actions, events and bundle keys used with the audiobook
 * player service, plus two millisecond timing values.
 */
package fi.selbenix.booklibraryui.audiobooks;

public final class AudiobookPlayerServiceKt {
    public static final String ACTION_PLAYBACK_SPEED = "playbackspeed";
    public static final String ACTION_START_PLAYBACK = "startplayback";
    public static final String EMPTY_MEDIA_ROOT_ID = "audiobooks_empty_root_id";
    public static final String EVENT_CONNECTION_UPDATE = "connectionupdate";
    public static final String EVENT_PERMANENT_PLAYER_ERROR = "drmerror";
    private static final long EVENT_SEND_INTERVAL_MS = 1000;
    public static final String KEY_CONNECTION_AVAILABLE = "connectionavailable";
    public static final String KEY_ERROR_REASON = "errorreason";
    public static final String KEY_ERROR_SOURCE = "errorsource";
    public static final String KEY_EXCEPTION_CLASS_NAME = "exceptionclassname";
    public static final String KEY_EXCEPTION_MESSAGE = "exceptionmessage";
    public static final String KEY_EXTRA_CONTEXT = "extracontext";
    /**
     * Has the same value as the activity intent Guid key in AudiobookKt, so the two strings are
     * interchangeable.
     */
    public static final String KEY_GUID = "guid";
    public static final String KEY_PLAYBACK_SPEED = "playbackspeedvalue";
    public static final String KEY_REPEAT_MODE = "repeatmode";
    public static final String KEY_SHOULD_START_PLAYBACK = "shouldstartplayback";
    /**
     * AudiobookPlayerListener reads an AudiobookPlayerStateContext from the playback state extras
     * under this key.
     */
    public static final String KEY_STATE_CONTEXT = "statecontext";
    public static final String KEY_TRACK_NUMBER = "tracknumber";
    public static final String KEY_TRACK_POSITION = "trackposition";
    public static final long MUSIC_REWIND_SKIP_THRESHOLD_MS = 2000;
}

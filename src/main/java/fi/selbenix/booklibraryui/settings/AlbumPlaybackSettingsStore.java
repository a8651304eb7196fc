/*
 * Persists one AlbumPlaybackSettings value per album as a JSON string in a private
 * SharedPreferences file, keyed by the album Guid. Reads fall back to a freshly constructed
 * default settings object when nothing is stored. Each write is followed by emitting the album's
 * Guid on updateFlow, so observers know to call get again for that album.
 */
package fi.selbenix.booklibraryui.settings;

import android.content.Context;
import android.content.SharedPreferences;

import fi.selbenix.common.Guid;
import fi.selbenix.common.JsonSerialization;

import kotlinx.coroutines.channels.BufferOverflow;
import kotlinx.coroutines.flow.FlowKt;
import kotlinx.coroutines.flow.MutableSharedFlow;
import kotlinx.coroutines.flow.SharedFlow;
import kotlinx.coroutines.flow.SharedFlowKt;
import kotlinx.serialization.json.Json;

public final class AlbumPlaybackSettingsStore {

    private final SharedPreferences prefs;
    private final Json json = JsonSerialization.INSTANCE.getDefault();
    /**
     * No replay and a buffer of ten that drops the oldest entry, so tryEmit in set always succeeds
     * without suspending; collectors only see updates made while they are subscribed.
     */
    private final MutableSharedFlow<Guid> _updateFlow = SharedFlowKt.MutableSharedFlow(
            0,
            10,
            BufferOverflow.DROP_OLDEST
    );
    private final SharedFlow<Guid> updateFlow = FlowKt.asSharedFlow(_updateFlow);

    public AlbumPlaybackSettingsStore(Context context) {
        super();
        this.prefs = context.getSharedPreferences("album_playback_settings", Context.MODE_PRIVATE);
    }

    private String key(Guid guid) {
        return "album_playback_settings_" + guid;
    }

    public final AlbumPlaybackSettings get(Guid albumGuid) {
        String encoded = prefs.getString(key(albumGuid), null);
        if (encoded == null) {
            return new AlbumPlaybackSettings();
        }
        // Malformed stored JSON makes decodeFromString throw rather than fall back to the
        // defaults.
        return json.decodeFromString(AlbumPlaybackSettings.Companion.serializer(), encoded);
    }

    public final SharedFlow<Guid> getUpdateFlow() {
        return updateFlow;
    }

    public final void set(Guid albumGuid, AlbumPlaybackSettings settings) {
        SharedPreferences prefs = this.prefs;
        prefs.getClass();
        SharedPreferences.Editor editor = prefs.edit();
        editor.getClass();
        editor.putString(this.key(albumGuid), this.json.encodeToString(AlbumPlaybackSettings.Companion.serializer(), settings));
        editor.apply();
        _updateFlow.tryEmit(albumGuid);
    }
}

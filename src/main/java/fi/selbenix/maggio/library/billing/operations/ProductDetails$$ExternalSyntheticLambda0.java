/*
 * Holds two objects and serves two unrelated callbacks, so what `first` and `second` must be
 * depends on which interface method is invoked. As an `SQLiteEventStore.Function` it receives a
 * database. It reads up to one batch of events for a transport context, then reads the metadata
 * rows of those events, and replaces each event that has metadata with a rebuilt copy carrying it.
 * As an `OnFailureListener` it passes the failure, together with both held objects, to a static
 * method of `FirebaseTokenUpdater`.
 */
package fi.selbenix.maggio.library.billing.operations;

import android.database.sqlite.SQLiteDatabase;

import com.google.android.datatransport.Encoding;
import com.google.android.datatransport.runtime.EventInternal;
import com.google.android.datatransport.runtime.TransportContext;
import com.google.android.datatransport.runtime.scheduling.persistence.AutoValue_PersistedEvent;
import com.google.android.datatransport.runtime.scheduling.persistence.PersistedEvent;
import com.google.android.datatransport.runtime.scheduling.persistence.SQLiteEventStore;
import com.google.android.datatransport.runtime.scheduling.persistence.SQLiteEventStore$$ExternalSyntheticLambda2;
import com.google.android.exoplayer2.ExoPlayerImplInternal$$ExternalSyntheticLambda0;
import com.google.android.gms.tasks.OnFailureListener;

import fi.selbenix.maggio.library.notifications.FirebaseTokenUpdater;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.ListIterator;
import java.util.Set;

import kotlin.jvm.functions.Function1;

// Shared two-value callback holder used by several unrelated call sites.
public final class ProductDetails$$ExternalSyntheticLambda0 implements SQLiteEventStore.Function, OnFailureListener {
    /**
     * Must be an `SQLiteEventStore` when `apply` runs and a `Function1` when `onFailure` runs; a
     * wrong type fails with `ClassCastException` at the cast.
     */
    public final Object first;
    /**
     * Must be a `TransportContext` for `apply` and a `FirebaseTokenUpdater` for `onFailure`.
     */
    public final Object second;

    public ProductDetails$$ExternalSyntheticLambda0(Object obj, Object obj2) {
        first = obj;
        second = obj2;
    }

    // Loads the persisted events of a transport context and attaches their metadata.
    @Override
    public Object apply(Object arg0) {
        SQLiteEventStore store = (SQLiteEventStore) first;
        TransportContext transportContext = (TransportContext) second;
        SQLiteDatabase database = (SQLiteDatabase) arg0;
        Encoding encoding = SQLiteEventStore.PROTOBUF_ENCODING;
        ArrayList<PersistedEvent> events = new ArrayList<>();
        // When the context has no stored id, the events query is skipped and the list stays empty.
        Long transportContextId = store.getTransportContextId(database, transportContext);
        if (transportContextId != null) {
            // The final argument is the row limit, so at most `getLoadBatchSize()` events are read
            // per call; the row handler is given the `events` list that the later steps read.
            SQLiteEventStore.tryWithCursor(database.query("events",
                    new String[]{"_id", "transport_name", "timestamp_ms", "uptime_ms", "payload_encoding", "payload",
                    "code", "inline"}, "context_id = ?", new String[]{transportContextId.toString()}, null, null, null,
                    String.valueOf(store.config.getLoadBatchSize())),
                    new SQLiteEventStore$$ExternalSyntheticLambda2(store, events, transportContext));
        }
        HashMap<Long, Set<SQLiteEventStore.Metadata>> metadataByEventId = new HashMap<>();
        // Builds the selection by inlining the numeric ids, with commas only between them; ids 4,
        // 7 and 9 give `event_id IN (4,7,9)`.
        StringBuilder selection = new StringBuilder("event_id IN (");
        for (int i = 0; i < events.size(); i++) {
            selection.append(events.get(i).getId());
            if (i < events.size() - 1) {
                selection.append(',');
            }
        }
        selection.append(')');
        // No selection arguments are passed because the ids are already part of the selection
        // text; the handler receives the map that is keyed by event id.
        SQLiteEventStore.tryWithCursor(database.query("event_metadata", new String[]{"event_id", "name", "value"},
                selection.toString(), null, null, null, null),
                new ExoPlayerImplInternal$$ExternalSyntheticLambda0(metadataByEventId));
        // A `ListIterator` lets `set` replace the current element in place, so the list keeps its
        // original order.
        ListIterator<PersistedEvent> iterator = events.listIterator();
        while (iterator.hasNext()) {
            PersistedEvent event = iterator.next();
            // Events with no metadata rows are left as they are.
            if (!metadataByEventId.containsKey(event.getId())) {
                continue;
            }
            EventInternal.Builder eventBuilder = event.getEvent().toBuilder();
            for (SQLiteEventStore.Metadata metadata : metadataByEventId.get(event.getId())) {
                eventBuilder.addMetadata(metadata.key, metadata.value);
            }
            // The replacement keeps the same id and transport context; only the wrapped event
            // gains the metadata.
            iterator.set(new AutoValue_PersistedEvent(event.getId(), event.getTransportContext(), eventBuilder.build()));
        }
        return events;
    }

    @Override
    public void onFailure(Exception exc) {
        // Casts both fields and hands them, with the exception, to the static method unchanged.
        FirebaseTokenUpdater.$r8$lambda$5a_tL8_qq8dPdHH4wuEsdOklUVE((Function1) first, (FirebaseTokenUpdater) second, exc);
    }
}

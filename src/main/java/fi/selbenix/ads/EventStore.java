package fi.selbenix.ads;

import androidx.annotation.NonNull;

/** Where analytics events are kept until they are uploaded. */
interface EventStore {
    void addEvent(@NonNull Event event);

    void execute(@NonNull AsyncDatabaseRunnable runnable);
}

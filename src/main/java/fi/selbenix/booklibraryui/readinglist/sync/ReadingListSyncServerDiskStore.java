/*
 * Persists a ReadingList as JSON in one file, with disk work on a background executor. read
 * returns a SingleSubject straight away. The background task loads and parses the file, then the
 * main executor completes the subject with an Optional. Unparseable contents complete it with an
 * Optional around null, not with an error. save serializes and writes on the background executor
 * and returns without waiting for the write. This Gson copy adds only the Date adapters.
 */
package fi.selbenix.booklibraryui.readinglist.sync;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import fi.selbenix.booklibraryui.model.ReadingList;
import fi.selbenix.common.Helpers;
import fi.selbenix.common.Optional;
import fi.selbenix.rxjava.Single;
import fi.selbenix.rxjava.subjects.SingleSubject;

import java.io.File;
import java.util.Date;
import java.util.concurrent.Executor;

public final class ReadingListSyncServerDiskStore {
    private final Executor backgroundExecutor;
    private final File itemsFile;
    private final Gson gson;
    private final Executor mainExecutor;

    public ReadingListSyncServerDiskStore(File itemsFile, Gson gson, Executor backgroundExecutor, Executor mainExecutor) {
        this.itemsFile = itemsFile;
        this.backgroundExecutor = backgroundExecutor;
        this.mainExecutor = mainExecutor;
        GsonBuilder newBuilder = gson.newBuilder();
        newBuilder.registerTypeAdapter(Date.class, new ReadingListSyncDateSerializer());
        newBuilder.registerTypeAdapter(Date.class, ReadingListSyncDateDeserializerFactory.INSTANCE.create());
        this.gson = newBuilder.create();
    }

    public final Single<Optional<ReadingList>> read() {
        // The subject exists before the task is scheduled, so the task can complete it and the
        // caller can subscribe to it.
        final SingleSubject create = SingleSubject.create();
        this.backgroundExecutor.execute(() -> readFromDisk(ReadingListSyncServerDiskStore.this, create));
        return create;
    }

    // Loads on the background executor and delivers the result on the main executor.
    private static void readFromDisk(ReadingListSyncServerDiskStore store, final SingleSubject singleSubject) {
        String loadStringFromDisk = Helpers.loadStringFromDisk(store.itemsFile);
        ReadingList readingList = null;
        try {
            // Any parse failure is swallowed and leaves readingList null.
            readingList = store.gson.fromJson(loadStringFromDisk, ReadingList.class);
        } catch (Exception ignored) {
        }
        final ReadingList result = readingList;
        store.mainExecutor.execute(() -> deliverResult(singleSubject, result));
    }

    private static void deliverResult(SingleSubject singleSubject, ReadingList readingList) {
        // The subject always completes with success; an absent list is told apart only through the
        // Optional's contents.
        singleSubject.onSuccess(new Optional<>(readingList));
    }

    public final void save(final ReadingList readingList) {
        this.backgroundExecutor.execute(() -> saveToDisk(ReadingListSyncServerDiskStore.this, readingList));
    }

    private static void saveToDisk(ReadingListSyncServerDiskStore store, ReadingList readingList) {
        // Serializing and writing both run on the background executor, using the list reference
        // passed to save.
        Helpers.saveStringToDisk(store.itemsFile, store.gson.toJson(readingList));
    }
}

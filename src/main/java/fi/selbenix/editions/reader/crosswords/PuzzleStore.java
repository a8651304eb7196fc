/*
 * Saves and restores a puzzle's fill state as a serialized Map in the file at path. Each public
 * call queues its file work on fileSystemExecutor. exists and loadState then hand their result to
 * the callback through mainThreadExecutor, while saveState reports nothing back. saveState reads
 * the view model's fill state on the calling thread, and only the disk write runs later.
 */
package fi.selbenix.editions.reader.crosswords;

import fi.selbenix.common.Helpers;

import java.io.File;
import java.util.Map;
import java.util.concurrent.Executor;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;

public final class PuzzleStore {
    public static final int $stable = 8;
    private final Executor fileSystemExecutor;
    private final Executor mainThreadExecutor;
    private final String path;

    public PuzzleStore(String path, Executor fileSystemExecutor, Executor mainThreadExecutor) {
        this.path = path;
        this.fileSystemExecutor = fileSystemExecutor;
        this.mainThreadExecutor = mainThreadExecutor;
    }

    private static final void checkExists(PuzzleStore store, Function1 callback) {
        // The file is checked on the file thread; only the boolean crosses to the main thread.
        boolean exists = new File(store.path).exists();
        store.mainThreadExecutor.execute(() -> deliverExists(callback, exists));
    }

    private static final void deliverExists(Function1 callback, boolean exists) {
        callback.invoke(exists);
    }

    /**
     * There are three outcomes. With no file, the view model is passed back unchanged. A file that
     * deserializes to a Map is applied with setFillState and then passed back. A file that yields
     * no bytes, or something other than a Map, returns without calling back.
     */
    private static final void readState(final PuzzleStore store, final PuzzleViewModel viewModel, final Function1 callback) {
        if (new File(store.path).exists()) {
            byte[] bytes = Helpers.loadBytesFromDisk(new File(store.path));
            if (bytes != null) {
                Object loaded = Helpers.deserialize(bytes);
                // Anything other than a Map, null included, is treated as unreadable.
                final Map map = loaded instanceof Map ? (Map) loaded : null;
                if (map != null) {
                    store.mainThreadExecutor.execute(() -> applyLoadedState(viewModel, map, callback));
                    return;
                }
                return;
            }
            return;
        }
        store.mainThreadExecutor.execute(() -> deliverUnchanged(callback, viewModel));
    }

    private static final void applyLoadedState(PuzzleViewModel viewModel, Map state, Function1 callback) {
        viewModel.setFillState(state);
        callback.invoke(viewModel);
    }

    private static final void deliverUnchanged(Function1 callback, PuzzleViewModel viewModel) {
        callback.invoke(viewModel);
    }

    private static final void writeState(PuzzleStore store, Map state) {
        File file = new File(store.path);
        byte[] bytes = Helpers.serialize(state);
        // When serialization gives null, nothing is written and any earlier file stays.
        if (bytes != null) {
            Helpers.saveBytesToDisk(file, bytes);
        }
    }

    public final <T> T cast(Object obj) {
        Intrinsics.throwUndefinedForReified();
        throw null;
    }

    public final void exists(Function1<Boolean, Unit> callback) {
        this.fileSystemExecutor.execute(() -> checkExists(this, callback));
    }

    public final void loadState(PuzzleViewModel viewModel, Function1<PuzzleViewModel, Unit> callback) {
        this.fileSystemExecutor.execute(() -> readState(this, viewModel, callback));
    }

    public final void saveState(PuzzleViewModel viewModel) {
        // Read on the caller's thread before queuing, so the view model is not touched from the
        // file thread.
        final Map fillState = viewModel.fillState();
        this.fileSystemExecutor.execute(new Runnable() {
            @Override
            public final void run() {
                PuzzleStore.writeState(PuzzleStore.this, fillState);
            }
        });
    }
}

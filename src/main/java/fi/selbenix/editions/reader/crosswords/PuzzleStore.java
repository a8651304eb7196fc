package fi.selbenix.editions.reader.crosswords;

import fi.selbenix.common.Helpers;

import java.io.File;
import java.util.Map;
import java.util.concurrent.Executor;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;

/**
 * Keeps one puzzle's fill state in the single file at path. Disk work runs on fileSystemExecutor,
 * and callbacks run on mainThreadExecutor.
 */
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

    /**
     * The existence check runs on the file-system executor. The result is delivered on the main
     * executor.
     */
    private static final void exists$lambda$0(PuzzleStore this$0, Function1 callback) {
        boolean exists = new File(this$0.path).exists();
        this$0.mainThreadExecutor.execute(() -> exists$lambda$0$0(callback, exists));
    }

    private static final void exists$lambda$0$0(Function1 callback, boolean exists) {
        callback.invoke(exists);
    }

    private static final void loadState$lambda$0(final PuzzleStore this$0, final PuzzleViewModel viewModel, final Function1 callback) {
        if (new File(this$0.path).exists()) {
            byte[] loadBytesFromDisk = Helpers.loadBytesFromDisk(new File(this$0.path));
            if (loadBytesFromDisk != null) {
                Object deserialize = Helpers.deserialize(loadBytesFromDisk);
                final Map map = deserialize instanceof Map ? (Map) deserialize : null;
                if (map != null) {
                    // The loaded state is applied to the view model on the main executor before
                    // the callback runs.
                    this$0.mainThreadExecutor.execute(() -> loadState$lambda$0$0$0$0(viewModel, map, callback));
                    return;
                }
                return;
            }
            return;
        }
        // With no saved file, the callback gets the view model unchanged.
        this$0.mainThreadExecutor.execute(() -> loadState$lambda$0$1(callback, viewModel));
    }

    private static final void loadState$lambda$0$0$0$0(PuzzleViewModel viewModel, Map state, Function1 callback) {
        viewModel.setFillState(state);
        callback.invoke(viewModel);
    }

    private static final void loadState$lambda$0$1(Function1 callback, PuzzleViewModel viewModel) {
        callback.invoke(viewModel);
    }

    private static final void saveState$lambda$0(PuzzleStore this$0, Map state) {
        File file = new File(this$0.path);
        byte[] serialize = Helpers.serialize(state);
        // If serialization returns null, nothing is written and any earlier file stays.
        if (serialize != null) {
            Helpers.saveBytesToDisk(file, serialize);
        }
    }

    public final <T> T cast(Object obj) {
        Intrinsics.throwUndefinedForReified();
        throw null;
    }

    public final void exists(Function1<Boolean, Unit> callback) {
        this.fileSystemExecutor.execute(() -> exists$lambda$0(this, callback));
    }

    public final void loadState(PuzzleViewModel viewModel, Function1<PuzzleViewModel, Unit> callback) {
        this.fileSystemExecutor.execute(() -> loadState$lambda$0(this, viewModel, callback));
    }

    public final void saveState(PuzzleViewModel viewModel) {
        // The state is read on the caller's thread when saveState is called, not when the queued
        // write later runs.
        final Map fillState = viewModel.fillState();
        this.fileSystemExecutor.execute(new Runnable() {
            @Override
            public final void run() {
                PuzzleStore.saveState$lambda$0(PuzzleStore.this, fillState);
            }
        });
    }
}

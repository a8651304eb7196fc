/*
 * Saves and restores a puzzle's fill state as a serialized map in the file at path. Each public
 * call moves its disk work onto fileSystemExecutor and, where a result is expected, hands it back
 * through mainThreadExecutor, so callbacks and view model updates run there rather than on the
 * file executor. The static helpers take the store explicitly and do the work of each hop.
 */
package fi.selbenix.maggio.reader.crosswords;

import fi.selbenix.common.Helpers;

import java.io.File;
import java.util.Map;
import java.util.concurrent.Executor;

import kotlin.ResultKt;
import kotlin.jvm.functions.Function1;

/** Takes care of reading/writing the state of a crossword puzzle from/to the filesystem. */

public final class PuzzleStore {

    private final String path;

    /** The executor used for the filesystem queue (not the main thread) */
    private final Executor fileSystemExecutor;

    /** The executor used for the main thread (not the filesystem queue) */
    private final Executor mainThreadExecutor;

    public PuzzleStore(String path, Executor fileSystemExecutor, Executor mainThreadExecutor) {
        ResultKt.checkNotNullParameter(path, "path");
        ResultKt.checkNotNullParameter(fileSystemExecutor, "fileSystemExecutor");
        ResultKt.checkNotNullParameter(mainThreadExecutor, "mainThreadExecutor");
        this.path = path;
        this.fileSystemExecutor = fileSystemExecutor;
        this.mainThreadExecutor = mainThreadExecutor;
    }

    /** Reified cast helper; only usable from Kotlin inline call sites. */
    public final <T> T cast(Object value) {
        // Always throws, so calling cast from Java fails. The throw null only satisfies the
        // compiler, since the method has no return.
        ResultKt.throwUndefinedForReified();
        throw null;
    }

    /**
     * Check if the store has a saved state already (a file exists at the path).
     */

    public final void exists(Function1 completion) {
        ResultKt.checkNotNullParameter(completion, "completion");
        // completion receives a Boolean telling whether a file exists at path; the check runs on
        // the file executor and the answer is delivered on the main one.
        this.fileSystemExecutor.execute(new Runnable() {

            @Override
            public void run() {
                checkExists(PuzzleStore.this, completion);
            }
        });
    }

    private static void checkExists(PuzzleStore store, Function1 completion) {
        ResultKt.checkNotNullParameter(store, "this$0");
        ResultKt.checkNotNullParameter(completion, "$completion");
        // Existence is tested on the file executor so that the disk query stays off the main
        // thread.
        boolean exists = new File(store.path).exists();
        store.mainThreadExecutor.execute(new Runnable() {

            @Override
            public void run() {
                deliverExists(completion, exists);
            }
        });
    }

    private static void deliverExists(Function1 completion, boolean exists) {
        ResultKt.checkNotNullParameter(completion, "$completion");
        completion.invoke(Boolean.valueOf(exists));
    }

    /**
     * Load a saved state (if it exists) into the given PuzzleViewModel from the filesystem.
     */

    public final void loadState(PuzzleViewModel viewModel, Function1 completion) {
        ResultKt.checkNotNullParameter(viewModel, "viewModel");
        ResultKt.checkNotNullParameter(completion, "completion");
        this.fileSystemExecutor.execute(new Runnable() {

            @Override
            public void run() {
                readState(PuzzleStore.this, viewModel, completion);
            }
        });
    }

    private static void readState(PuzzleStore store, PuzzleViewModel viewModel, Function1 completion) {
        ResultKt.checkNotNullParameter(store, "this$0");
        ResultKt.checkNotNullParameter(viewModel, "$viewModel");
        ResultKt.checkNotNullParameter(completion, "$completion");
        // With no file there is nothing to restore, so the view model is handed back untouched.
        if (new File(store.path).exists()) {
            byte[] bytes = Helpers.loadBytesFromDisk(new File(store.path));
            if (bytes != null) {
                Object deserialized = Helpers.deserialize(bytes);
                // Anything that does not deserialize to a Map is not applied to the view model.
                Map state = deserialized instanceof Map ? (Map) deserialized : null;
                if (state != null) {
                    store.mainThreadExecutor.execute(new Runnable() {

                        @Override
                        public void run() {
                            applyState(viewModel, state, completion);
                        }
                    });
                }
            }
        } else {
            store.mainThreadExecutor.execute(new Runnable() {

                @Override
                public void run() {
                    deliverViewModel(completion, viewModel);
                }
            });
        }
    }

    private static void applyState(PuzzleViewModel viewModel, final Map state, Function1 completion) {
        ResultKt.checkNotNullParameter(viewModel, "$viewModel");
        ResultKt.checkNotNullParameter(state, "$state");
        ResultKt.checkNotNullParameter(completion, "$completion");
        // The state is applied on the main thread before completion runs, so the callback sees the
        // restored state.
        viewModel.setFillState(state);
        completion.invoke(viewModel);
    }

    private static void deliverViewModel(Function1 completion, final PuzzleViewModel viewModel) {
        ResultKt.checkNotNullParameter(completion, "$completion");
        ResultKt.checkNotNullParameter(viewModel, "$viewModel");
        completion.invoke(viewModel);
    }

    /**
     * Save the state of the given PuzzleViewModel to the filesystem
     */

    public final void saveState(PuzzleViewModel viewModel) {
        ResultKt.checkNotNullParameter(viewModel, "viewModel");
        // fillState is read on the calling thread before the write is queued, so the view model
        // itself is never touched on the file executor; only the returned map travels there.
        final Map<String, String> state = viewModel.fillState();
        this.fileSystemExecutor.execute(new Runnable() {

            @Override
            public void run() {
                writeState(PuzzleStore.this, state);
            }
        });
    }

    private static void writeState(PuzzleStore store, Map state) {
        ResultKt.checkNotNullParameter(store, "this$0");
        ResultKt.checkNotNullParameter(state, "$state");
        File file = new File(store.path);
        byte[] bytes = Helpers.serialize(state);
        // If serialization yields no bytes, nothing is written and any earlier file at path stays
        // as it was.
        if (bytes != null) {
            Helpers.saveBytesToDisk(file, bytes);
        }
    }
}

package fi.selbenix.ads;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import fi.selbenix.common.Helpers;
import fi.selbenix.common.Log;

import java.io.File;
import java.util.concurrent.Executor;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

/**
 * Manages various files used by the ad system
 */
public final class SlotAdFiles {

    /**
     * Every loaded value is handed back on mainExecutor, while disk access stays on
     * backgroundExecutor.
     */
    private final Executor mainExecutor;
    private final Executor backgroundExecutor;
    private final File adSelectorFile;
    private final File etagFile;
    private final File stateFile;

    public SlotAdFiles(
            @NonNull Executor mainExecutor,
            @NonNull Executor backgroundExecutor,
            @NonNull File adSelectorFile,
            @NonNull File etagFile,
            @NonNull File stateFile) {
        this.mainExecutor = mainExecutor;
        this.backgroundExecutor = backgroundExecutor;
        this.adSelectorFile = adSelectorFile;
        this.etagFile = etagFile;
        this.stateFile = stateFile;
    }

    /**
     * Loads given file and calls callback when file loading is complete.
     *
     * @param file     file to load
     * @param callback callback for when loading is complete
     */
    private void loadString(@NonNull File file, @NonNull Function1<String, Unit> callback) {
        // The file read runs on backgroundExecutor and the callback always runs on mainExecutor,
        // so callers may touch main-thread state inside it.
        backgroundExecutor.execute(() -> {
            final String value = Helpers.loadStringFromDisk(file);

            mainExecutor.execute(() -> {
                callback.invoke(value);
            });
        });
    }

    /**
     * Saves the given value to a file on a background thread.
     *
     * @param file  file to save value to
     * @param value string to save
     */
    private void saveString(@NonNull File file, @NonNull String value) {
        // Writes are fire-and-forget with no completion callback. Whether a later load sees this
        // write depends on how backgroundExecutor orders its tasks.
        backgroundExecutor.execute(() -> {
            Helpers.saveStringToDisk(file, value);
        });
    }

    /**
     * Loads ad selector's saved value and etag if there is one
     *
     * @param callback the callback to issue after loading is complete
     */
    public void loadAdSelector(@NonNull Function2<String, String, Unit> callback) {
        Log.debug("Loading ad selector.");
        //Even though we're loading two files, only issue one callback at the end
        backgroundExecutor.execute(() -> {
            final String value = Helpers.loadStringFromDisk(adSelectorFile);
            final String etag = Helpers.loadStringFromDisk(etagFile);
            mainExecutor.execute(() -> {
                callback.invoke(value, etag);
            });
        });
    }

    /**
     * Loads the state stashed in a cached file and calls callback when done
     *
     * @param callback the callback to notify when state is loaded
     */
    public void loadState(@NonNull Function1<String, Unit> callback) {
        Log.debug("Loading state.");
        loadString(stateFile, callback);
    }

    /**
     * Saves ad selector to a cached file and stash its etag if available
     *
     * @param adSelector ad selector to save
     * @param etag       etag to save, if any
     */
    public void saveAdSelector(@NonNull String adSelector, @Nullable String etag) {
        Log.debug("Saving ad selector.");
        saveString(adSelectorFile, adSelector);
        // A null etag leaves the existing etag file as it is. It is neither cleared nor
        // overwritten.
        if (etag != null) {
            saveString(etagFile, etag);
        }
    }

    /**
     * Saves the state to a cached file
     *
     * @param state state to save
     */
    public void saveState(@NonNull String state) {
        Log.debug("Saving state.");
        saveString(stateFile, state);
    }
}

/*
 * Deletes directories without passing failures on to the caller. The synchronous form only logs a
 * warning. The background form makes tryCount deletion attempts on a task and pauses 200 ms after
 * each failed one. It then logs any error that remains and calls the optional DeleteCompletion,
 * whether or not the directory is gone.
 */
package fi.selbenix.common;

import fi.selbenix.common.utils.LegacyAsyncTask;

import java.io.File;
import java.io.IOException;

import kotlin.Unit;

import org.apache.commons.io.FileUtils;

@SuppressWarnings("WeakerAccess")
public class IOUtils {
    private static final int DEFAULT_DELETE_TRY_COUNT = 3;

    private IOUtils() {
    }

    public static void deleteDirQuietly(File folderToBeDeleted) {
        try {
            FileUtils.deleteDirectory(folderToBeDeleted);
            Log.verbose("directory deleted: " + folderToBeDeleted);
        } catch (IOException e) {
            Log.warn("deleting directory failed, ignoring: " + folderToBeDeleted, e);
        }
    }

    public static void deleteDirQuietlyInBackground(File folderToBeDeleted, DeleteCompletion completion) {
        deleteDirQuietlyInBackground(folderToBeDeleted, DEFAULT_DELETE_TRY_COUNT, completion);
    }

    public static void deleteDirQuietlyInBackground(File folderToBeDeleted, int tryCount, DeleteCompletion completion) {
        LegacyAsyncTask.asyncTask(() -> {
            Exception exception = null;
            // Every one of the tryCount iterations attempts deletion, and a success clears the
            // stored error, so only a failure in the last attempt is reported.
            for (int i = 0; i < tryCount; i++) {
                try {
                    FileUtils.deleteDirectory(folderToBeDeleted);
                    Log.verbose("directory deleted: " + folderToBeDeleted);
                    exception = null;
                } catch (Exception e) {
                    exception = e;
                    try { Thread.sleep(200); } catch (InterruptedException ignore) {}
                }
            }
            return exception;
        }, exception -> notifyDeleteCompletion(completion, exception));
    }

    /**
     * Runs with the task's result: a non-null exception is logged as an error, then the completion
     * is called if one was given; the Unit result is null.
     */
    private static Unit notifyDeleteCompletion(DeleteCompletion completion, Exception exception) {
        if (exception != null) {
            Log.error(exception);
        }
        if (completion != null) {
            completion.onDeletionCompleted();
        }

        return null;
    }

    public interface DeleteCompletion {
        void onDeletionCompleted();
    }
}

/*
 * Extracts an archive source file into a directory through a PipelineProcessor, and saves progress
 * to a JSON state file so a later run can skip work already done. startExtracting loads that
 * state, replays each recorded path to the Listener, and then either reports success at once when
 * the state says finished, or builds the pipeline. The pipeline reports back through
 * mExtractorListener and mStageListener off the main thread, as the save assertions require. Each
 * newly extracted path is appended to mExtractedFiles and the state is rewritten before the
 * listener hears of it. Listener calls are posted through a handler obtained at construction, and
 * cancel sets a volatile flag that silences all later notifications and shuts the pipeline down.
 */
package fi.selbenix.maggio.reader.loading;

import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.AtomicFile;

import fi.selbenix.common.Assertions;
import fi.selbenix.common.Log;
import fi.selbenix.common.extraction.Extractor;
import fi.selbenix.common.utils.AndroidVersionUtils;
import fi.selbenix.maggio.reader.loading.pipeline.FileStatus;
import fi.selbenix.maggio.reader.loading.pipeline.PipelineProcessor;
import fi.selbenix.maggio.reader.util.IOUtils;

import io.sentry.instrumentation.file.SentryFileInputStream;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

import kotlin.ResultKt;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ArchiveExtractor {
    /**
     * JSON keys of the state file: whether the extraction finished, and the array of relative
     * paths already written.
     */
    private static String KEY_EXTRACTED_PATHS = "extracted_paths";
    private static String KEY_FINISHED = "finished";

    /**
     * Every callback is posted through mCallbackHandler and dropped if cancel has been called by
     * the time it runs.
     */
    public interface Listener {
        void onExtractedFile(@NonNull ArchiveExtractor extractor, @NonNull String relativeFilePath);
        void onExtractionSucceeded(@NonNull ArchiveExtractor extractor);
        void onExtractionFailed(@NonNull ArchiveExtractor extractor, @Nullable Exception error);
    }

    private Listener mListener;
    /**
     * True once the whole archive is extracted, in this run or as loaded from the state file; it
     * is saved so that a restart can report success without running the pipeline again.
     */
    private boolean mFinished;
    private File mExtractionDirectory;
    private PipelineProcessor mArchiveProcessor;
    /**
     * Passed to the pipeline as the source file status; it holds the expected total size and is
     * the monitor that noteBytesAreReadableFromSourceFile notifies.
     */
    private final FileStatus mInputFileStatus = new FileStatus();
    /**
     * Volatile so that a cancel made on one thread is seen by extraction callbacks and posted
     * runnables on other threads.
     */
    private volatile boolean mCancelled;
    /**
     * Receives per-file events from the extractor: it drops duplicate paths, decides whether each
     * entry still needs writing, and maps completion to success or failure.
     */
    private Extractor.Listener mExtractorListener = new Extractor.Listener() {
        @Override
        public void onExtractedFile(String relativeFilePath) {
            Log.debug("onExtractedFile: " + relativeFilePath);
            // A path already recorded, for example one replayed from a loaded state, is neither
            // saved again nor announced again.
            if (mExtractedFiles.contains(relativeFilePath)) {
                return;
            }
            mExtractedFiles.add(relativeFilePath);
            // The state is saved before the listener is told, so any file announced is already
            // recorded in the state file.
            saveExtractionState();
            notifyListenerExtractedFile(relativeFilePath);
        }

        @Override
        public boolean shouldExtractFile(String relativeFilePath, long expectedFileSize) {
            if (mExtractedFiles.contains(relativeFilePath)) {
                File filePath = new File(mExtractionDirectory, relativeFilePath);
                if (filePath.exists()) {
                    if (filePath.length() == expectedFileSize) {
                        return false;
                    } else {
                        Log.warn("File '" + relativeFilePath + "' is on disk but sizes don't match: on disk :" + filePath.length() + ", in archive " + expectedFileSize + ".");
                        // fall through to true: we need to extract the file again.
                    }
                } else {
                    Log.error("File '" + relativeFilePath + "' is in mExtractedFiles but can't be found on disk.");
                    // fall through to true: we need to extract the file again.
                }
            }
            return true;
        }

        @Override
        public void onComplete(Extractor extractor, boolean success) {
            Log.debug("extraction completed, success: " + success);
            // After cancel the completion is ignored, so neither the finished state nor a failure
            // callback follows.
            if (mCancelled) {
                return;
            }
            if (success) {
                extractionSucceeded();
            } else {
                Log.error("Extraction failed");
                failedWithError(null);
            }
        }
    };
    /**
     * An error in any pipeline stage becomes an extraction failure, with the stage's exception
     * wrapped as the cause.
     */
    private PipelineProcessor.AbstractPipe.OnPipeCallbacks mStageListener = new PipelineProcessor.AbstractPipe.OnPipeCallbacksSupport() {
        @Override
        public void onPipeError(PipelineProcessor.AbstractPipe pipe, PipelineProcessor.AbstractPipe.Result result) {
            Log.error("archive pipeline stage has failed, stage: " + pipe + ", result: " + result.exception);
            failedWithError(new Exception(result.exception));
        }
    };
    /**
     * Relative paths already extracted, in the order they were reported; filled from the state
     * file and by onExtractedFile, and cleared on failure.
     */
    private ArrayList<String> mExtractedFiles = new ArrayList<>();
    /**
     * Obtained at construction from AndroidVersionUtils.currentLooperHandler(); every Listener
     * callback is posted to it.
     */
    private Handler mCallbackHandler;

    @NonNull
    private String extractionStateFilePath() {
        // The state file lives inside the extraction directory, so mExtractionDirectory must
        // already be set by startExtracting.
        return mExtractionDirectory + File.separator + "_ExtractionState.json";
    }

    private void extractionSucceeded() {
        Assertions.assertNotMainThread();
        // mFinished is set before saving so the written state records completion, and a later
        // startExtracting reports success right away.
        mFinished = true;
        saveExtractionState();
        notifyListenerSucceeded();
    }

    private void failedWithError(@Nullable Exception error) {
        // The pipeline is shut down even when cancelled, but the recorded paths and the failure
        // callback are only touched when not cancelled.
        if (mArchiveProcessor != null) {
            mArchiveProcessor.shutdown(true);
        }
        if (mCancelled) {
            return;
        }
        // Only the in-memory list is cleared; the state file keeps its last saved contents until
        // the next save.
        mExtractedFiles.clear();
        notifyListenerExtractionFailed(error);
    }

    /**
     * Reads the whole state file and parses it. A missing file is the first-run case and leaves
     * mFinished and mExtractedFiles unchanged. Read or JSON errors are only logged, so extraction
     * goes on with whatever was loaded before the error.
     */
    private void loadExtractionState() {
        String statePath = extractionStateFilePath();
        SentryFileInputStream input = null;
        try {
            input = ResultKt.create(new FileInputStream(statePath), statePath);
            byte[] buffer = new byte[input.available()];
            input.read(buffer);
            input.close();

            String s = new String(buffer);
            JSONObject jsonObject = new JSONObject(s);
            Log.debug("loaded existing extraction state from path: " + statePath);

            mFinished = jsonObject.getBoolean(KEY_FINISHED);
            JSONArray extractedFilesJsonArray = jsonObject.getJSONArray(KEY_EXTRACTED_PATHS);
            for (int i = 0; i < extractedFilesJsonArray.length(); i++) {
                String filePath = extractedFilesJsonArray.getString(i);
                // Paths are appended to the list, not swapped in for its existing entries.
                mExtractedFiles.add(filePath);
            }
        } catch (FileNotFoundException e) {
            Log.debug("file not found: " + statePath);
        } catch (IOException e) {
            Log.error("Failed reading extraction state file", e);
        } catch (JSONException e) {
            Log.error("Failed parsing extraction state JSON", e);
        } finally {
            // Covers the exception paths that skip the close above; input stays null when opening
            // failed.
            IOUtils.closeSilently(input);
        }
    }

    /**
     * Posted rather than called directly so the listener runs on the handler's thread; the cancel
     * check happens when the runnable runs, not when it is posted.
     */
    private void notifyListenerExtractedFile(@NonNull final String relativeFilePath) {
        mCallbackHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mCancelled) {
                    return;
                }
                mListener.onExtractedFile(ArchiveExtractor.this, relativeFilePath);
            }
        });
    }

    private void notifyListenerExtractionFailed(@Nullable Exception error) {
        mCallbackHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mCancelled) {
                    return;
                }
                mListener.onExtractionFailed(ArchiveExtractor.this, error);
            }
        });
    }

    private void notifyListenerSucceeded() {
        // Checked both before posting and inside the runnable, since cancel can land between the
        // two.
        if (mCancelled) {
            return;
        }
        mCallbackHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mCancelled) {
                    return;
                }
                Log.debug("Extraction complete");
                mListener.onExtractionSucceeded(ArchiveExtractor.this);
            }
        });
    }

    /**
     * Serialises mFinished and every recorded path to JSON, then writes it through AtomicFile so
     * an interrupted write leaves the previous state file in place. JSON and I/O failures are
     * logged and the save is abandoned, never thrown. Must run off the main thread.
     */
    private void saveExtractionState() {
        Assertions.assertNotMainThread();

        String stateString;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(KEY_FINISHED, mFinished);
            JSONArray extractedFilesJsonArray = new JSONArray();
            for (String relativePath : mExtractedFiles) {
                extractedFilesJsonArray.put(relativePath);
            }
            jsonObject.put(KEY_EXTRACTED_PATHS, extractedFilesJsonArray);
            stateString = jsonObject.toString();
        } catch (JSONException e) {
            Log.error("Failed creating extraction state JSON", e);
            return;
        }

        String statePath = extractionStateFilePath();
        AtomicFile statePathAtomic = new AtomicFile(new File(statePath));
        FileOutputStream output = null;
        try {
            output = statePathAtomic.startWrite();
            output.write(stateString.getBytes());
            statePathAtomic.finishWrite(output);
        } catch (IOException e) {
            Log.error("Failed saving extraction state to disk", e);
            IOUtils.failSilently(statePathAtomic, output);
        }
    }

    public ArchiveExtractor() {
        mCallbackHandler = AndroidVersionUtils.currentLooperHandler();
    }

    /**
     * The flag is set before shutdown so callbacks racing with it stay silent; the state file is
     * left as is, so a later run can resume from it.
     */
    public void cancel() {
        Log.debug("canceling archive extraction");
        mCancelled = true;
        if (mArchiveProcessor != null) {
            mArchiveProcessor.shutdown(true);
        }
    }

    /**
     * Called as more source bytes become available; it wakes every thread waiting on
     * mInputFileStatus's monitor.
     */
    public void noteBytesAreReadableFromSourceFile() {
        synchronized (mInputFileStatus) {
            mInputFileStatus.notifyAll();
        }
    }

    public void setListener(@Nullable Listener listener) {
        mListener = listener;
    }

    /**
     * The same size may be set again but not changed. For example, 5000 then 5000 is accepted,
     * 5000 then 6000 throws IllegalStateException, and 0 or a negative value throws
     * IllegalArgumentException.
     */
    public void setSourceFileSize(long totalFileSize) {
        if (totalFileSize <= 0) {
            throw new IllegalArgumentException("File size must be positive");
        }
        if (mInputFileStatus.totalFileSize > 0
                && mInputFileStatus.totalFileSize != totalFileSize) {
            throw new IllegalStateException("Source file size cannot be changed after being set");
        }
        mInputFileStatus.totalFileSize = totalFileSize;
    }

    /**
     * setListener must come first, because posted callbacks call mListener without a null check.
     * setSourceFileSize should also come first, since the size stored at this point is passed to
     * the pipeline as the expected length.
     */
    public void startExtracting(@NonNull File sourceFile, @NonNull File extractionDirectory,
            @NonNull DataProcessor dataProcessor) {
        Log.debug(String.format(Locale.US, "startExtractingFile: sourceFile: %s, extractionDirectory: %s, bytes on disk: %d, download size: %d",
                sourceFile, extractionDirectory, sourceFile.length(), mInputFileStatus.totalFileSize));

        mExtractionDirectory = extractionDirectory;
        loadExtractionState();

        // Files from an earlier run are replayed first, so the listener gets the same per-file
        // events whether or not the run resumed.
        for (String path : mExtractedFiles) {
            notifyListenerExtractedFile(path);
        }

        // A finished state skips the pipeline entirely; because posts run in order, success still
        // arrives after the replayed file events.
        if (mFinished) {
            Log.debug("extraction fully completed from previous extraction");
            notifyListenerSucceeded();
            return;
        }

        try {
            // Wires the data processor, output directory, growing source file with its status and
            // expected length, and both listeners into one pipeline, passing 60000 as the maximum
            // data wait in milliseconds.
            mArchiveProcessor = new PipelineProcessor.PipelineBuilder()
                .withDataProcessor(dataProcessor)
                .withOutputDirectory(extractionDirectory)
                .withSourceFile(sourceFile)
                .withSourceFileStatus(mInputFileStatus)
                .withSourceFileExpectedLength(mInputFileStatus.totalFileSize)
                .withSourceFileMaxDataWaitMillis(60000)
                .withExtractListener(mExtractorListener)
                .withPipeListener(mStageListener)
                .execute();
        } catch (Exception e) {
            // Build or start errors take the same failure path as extraction errors, so the
            // listener gets onExtractionFailed.
            Log.error("unexpected error while starting archive pipeline", e);
            failedWithError(new Exception(e));
        }
    }
}

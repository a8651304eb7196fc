/*
 * Builds and runs a two-stage archive pipeline whose stages are connected by a java.nio Pipe.
 * PipelineBuilder checks its settings, then creates a read stage and an extract stage. The read
 * stage copies the source file into the pipe's sink, and the extract stage untars from the pipe's
 * source into an output directory or file receiver. execute gives each stage its own thread and
 * returns at once, and every stage reports its outcome through pipeListener on that thread. The
 * returned PipelineProcessor lets the caller shut those threads down.
 */
package fi.selbenix.booklibraryui.books.pipeline;

import android.os.SystemClock;

import fi.selbenix.common.Log;
import fi.selbenix.common.extraction.Extractor;
import fi.selbenix.common.extraction.Untar;
import fi.selbenix.editions.reader.loading.DataProcessor;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.Channels;
import java.nio.channels.Pipe;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Toolkit for constructing and executing abstract processing pipelines.
 * Pipeline consists of several pipes that are processed in distinct threads and connected to each other.
 */
public class PipelineProcessor {

    /**
     * Pool that runs the stages; execute shuts it down right away, so it ends when the last stage
     * returns.
     */
    private ExecutorService mExecutorService;

    private PipelineProcessor(ExecutorService executorService) {
        mExecutorService = executorService;
    }

    /**
     * Base for a stage: subclasses implement process, and the executor invokes call, which wraps
     * process with timing, error handling and callbacks.
     */
    public static abstract class AbstractPipe implements Callable<AbstractPipe.Result> {

        public static interface OnPipeCallbacks {
            void onPipeError(AbstractPipe pipe, Result result);

            void onPipeSuccess(AbstractPipe pipe, Result result);
        }

        /**
         * No-op callbacks, used by the builder when no listener was given; subclass it to handle
         * only one outcome.
         */
        public static class OnPipeCallbacksSupport implements OnPipeCallbacks {
            public void onPipeSuccess(AbstractPipe pipe, AbstractPipe.Result result) {
            }

            public void onPipeError(AbstractPipe pipe, AbstractPipe.Result result) {
            }
        }

        public static final int DEFAULT_BUFFER_SIZE = 16384;
        /**
         * Receives pipe callbacks.
         * Note, all callbacks are executed in pipe processing thread.
         */
        OnPipeCallbacks pipeListener;

        /**
         * Pipe lifecycle: pipe is constructed, {@link #pipeListener} attached (optionally), {@link #process()}
         * method is called. Pipe should return final result of whole processing.
         * 
         * @return result of processing
         */
        public abstract Result process() throws Exception;

        /**
         * pipeListener must be set before this runs and process must not return null, since both
         * are used without a check. Any exception from process becomes a failure Result, so call
         * itself throws only if a listener callback throws.
         */
        public final Result call() throws Exception {
            Result prcResult = null;
            try {
                // uptimeMillis is not affected by wall-clock changes, so the logged duration is
                // reliable; for example, 1500 ms is logged as 1.5 s.
                long startMillis = SystemClock.uptimeMillis();
                prcResult = process();
                Log.debug("pipe phase %s completed in %f s", getClass().getSimpleName(),
                        ((SystemClock.uptimeMillis() - startMillis) / 1000F));
            } catch (Exception e) {
                Log.warn("exception during pipe process() phase, pipe: " + getClass().getName(), e);
                prcResult = Result.failure(e);
            }
            boolean success = prcResult.success;
            if (success) {
                pipeListener.onPipeSuccess(this, prcResult);
            } else {
                pipeListener.onPipeError(this, prcResult);
            }
            return prcResult;
        }

        /**
         * Outcome of a stage. success carries a null exception, and failure(String) wraps its
         * message in an IllegalStateException so callers can read the cause from exception in
         * either failure form.
         */
        public static class Result {
            public final boolean success;
            public final Exception exception;

            private Result(boolean success, Exception ex) {
                this.success = success;
                this.exception = ex;
            }

            public static Result success() {
                return new Result(true, null);
            }

            public static Result failure(String msg) {
                return new Result(false, new IllegalStateException(msg));
            }

            public static Result failure(Exception ex) {
                return new Result(false, ex);
            }

        }
    }



    /**
     * Builds pipeline for one download/extract session
     */
    public static class PipelineBuilder {

        private FileStatus mSourceFileStatus;
        private File mSourceFile;
        private File mOutputDirectory;
        private long mSourceFileExpectedLength;
        private long mMaxDataWaitMillis;
        private DataProcessor mDataProcessor;
        private Extractor.Listener mExtractListener;
        private Extractor.FileReceiver mOutputFileReceiver;

        private AbstractPipe.OnPipeCallbacks mPipeListener;

        /**
         * Runs at the start of build and throws IllegalStateException on a bad setup. The data
         * processor, source file and extract listener are required, and exactly one of output
         * directory and file receiver must be set. A missing pipe listener is replaced by a no-op
         * one.
         */
        private void validateAndInit() {
            if (mDataProcessor == null) {
                throw new IllegalStateException("dataProcessor must be non null");
            }
            if (mSourceFile == null) {
                throw new IllegalStateException("sourceFile must be non null");
            }
            if (mExtractListener == null) {
                throw new IllegalStateException("extractListener must be non null");
            }
            if (mPipeListener == null) {
                Log.warn("no pipe listener attached, using no-op listener");
                mPipeListener = new AbstractPipe.OnPipeCallbacksSupport();
            }
            if (mOutputDirectory != null && mOutputFileReceiver != null) {
                throw new IllegalStateException("Both output directory and file receiver cannot be set");
            }
            if (mOutputDirectory != null) {
                // A missing output directory is created with its parents; the read and write check
                // applies only to a directory created here.
                if (!mOutputDirectory.exists()) {
                    boolean createSuccess = mOutputDirectory.mkdirs();
                    if (!createSuccess) {
                        throw new IllegalStateException("unable to create output directory: " + mOutputDirectory);
                    }
                    if (!mOutputDirectory.canWrite() || !mOutputDirectory.canRead()) {
                        throw new IllegalStateException("no read/write permission to output directory: "
                                + mOutputDirectory);
                    }
                }
            } else if (mOutputFileReceiver == null) {
                throw new IllegalStateException("Either output directory or file receiver must be set");
            }
            // Neither setting is required, so this only warns.
            if (mSourceFileExpectedLength <= 0 && mSourceFileStatus == null) {
                Log.warn("unknown source file length and no file status, file must be locally present");
            }
            Log.debug("creating pipeline from sourceFile: %s, sourceFileExpectedLength: %d, outputDirectory: %s",
                    mSourceFile, mSourceFileExpectedLength, mOutputDirectory);
        }

        /**
         * Builds pipeline without executing it.
         */
        public AbstractPipe[] build() throws IOException {
            validateAndInit();

            // The pipe joins the two stages: the read stage writes into the sink, the extract
            // stage reads from the source, and each blocks when the other falls behind.
            Pipe ioPipe = Pipe.open();
            Pipe.SinkChannel ioSink = ioPipe.sink();
            Pipe.SourceChannel ioSource = ioPipe.source();

            InputStream archiveInput;
            try {
                archiveInput = new FileInputStream(mSourceFile);
            } catch (IOException e) {
                // Both pipe channels are opened before the file, so they are closed here when
                // opening the file fails, and then the error is rethrown.
                ioSink.close();
                ioSource.close();
                throw e;
            }
            OutputStream archiveOutput = Channels.newOutputStream(ioSink);

            ArchiveReadStage readStage = new ArchiveReadStage(archiveInput, archiveOutput, mDataProcessor);
            readStage.setExpectedLength(mSourceFileExpectedLength);
            readStage.setFileStatus(mSourceFileStatus);
            readStage.setMaxDataWaitMillis(mMaxDataWaitMillis);
            readStage.pipeListener = mPipeListener;

            // With no receiver given, files go to the output directory that validateAndInit
            // checked.
            Extractor.FileReceiver fileReceiver = mOutputFileReceiver;
            if (null == fileReceiver) {
                fileReceiver = new Extractor.FileSystemFileReceiver(mOutputDirectory);
            }
            Extractor extractor = new Untar();
            extractor.setListener(mExtractListener);

            InputStream ioInputStream = Channels.newInputStream(ioSource);
            ArchiveExtractStage extractStage = new ArchiveExtractStage(extractor, ioInputStream,
                    fileReceiver);
            extractStage.pipeListener = mPipeListener;

            // Source-to-sink order, as PipelineProcessor.execute asks.
            return new AbstractPipe[] {readStage, extractStage};
        }

        public PipelineProcessor execute() throws IOException, ExecutionException, InterruptedException {
            AbstractPipe[] pipes = this.build();
            // Returns once both stages are submitted, not when they finish; results arrive only
            // through the pipe listener.
            return PipelineProcessor.execute(pipes);
        }

        public PipelineBuilder withSourceFile(File sourceFile) {
            mSourceFile = sourceFile;
            return this;
        }

        public PipelineBuilder withSourceFileStatus(FileStatus sourceFileStatus) {
            mSourceFileStatus = sourceFileStatus;
            return this;
        }

        /**
         * Set either this or outputFileReceiver (not both)
         */
        public PipelineBuilder withOutputDirectory(File outDir) {
            mOutputDirectory = outDir;
            return this;
        }

        public PipelineBuilder withOutputFileReceiver(Extractor.FileReceiver outputFileReceiver) {
            mOutputFileReceiver = outputFileReceiver;
            return this;
        }

        /**
         * Optional.
         */
        public PipelineBuilder withSourceFileExpectedLength(long expectedLengthBytes) {
            mSourceFileExpectedLength = expectedLengthBytes;
            return this;
        }

        /**
         * Optional.
         * 
         * @see ArchiveReadStage#setMaxDataWaitMillis(long)
         */
        public PipelineBuilder withSourceFileMaxDataWaitMillis(long maxDataWaitMillis) {
            mMaxDataWaitMillis = maxDataWaitMillis;
            return this;
        }

        public PipelineBuilder withDataProcessor(DataProcessor dataProcessor) {
            mDataProcessor = dataProcessor;
            return this;
        }

        public PipelineBuilder withExtractListener(Extractor.Listener extractListener) {
            mExtractListener = extractListener;
            return this;
        }

        public PipelineBuilder withPipeListener(AbstractPipe.OnPipeCallbacks pipeListener) {
            mPipeListener = pipeListener;
            return this;
        }
    }

    /**
     * Executes all pipes. Pipes should be ordered from source to sink.
     * 
     * @return processor instance, cannot be configured after executing
     */
    public static PipelineProcessor execute(AbstractPipe... pipes) throws InterruptedException, ExecutionException,
            IOException {
        Log.debug("starting pipeline");
        // One thread per pipe is needed because the stages block on each other through the pipe.
        // With fewer threads, the read stage could block on a full pipe while the extract stage
        // waits for a thread. An empty array gives a pool size of 0, which newFixedThreadPool
        // rejects with IllegalArgumentException.
        ExecutorService executor = Executors.newFixedThreadPool(pipes.length);
        PipelineProcessor pipelineProcessor = new PipelineProcessor(executor);
        for (AbstractPipe pipe : pipes) {
            // The returned futures are not kept, so outcomes reach the caller only through each
            // pipe's listener.
            executor.submit(pipe);
        }
        // Shutdown here stops new submissions but lets the submitted pipes run, and the pool
        // threads end once those pipes finish.
        executor.shutdown();
        Log.debug("pipeline started");
        return pipelineProcessor;
    }

    public void shutdown(boolean force) {
        Log.debug("shutting down pipeline executor, force: %s", force);
        if (force) {
            // Interrupts running pipes, then waits up to 2 seconds. An interrupt during that wait
            // ends it and is passed back to the calling thread.
            mExecutorService.shutdownNow();
            try {
                if (!mExecutorService.awaitTermination(2, TimeUnit.SECONDS)) {
                    Log.warn("some pipeline tasks failed to terminate in given time");
                }
            } catch (InterruptedException ignored) {
                Thread.currentThread().interrupt();
            }
        } else {
            // The pool was already shut down in execute, so this changes nothing and running pipes
            // finish normally.
            mExecutorService.shutdown();
        }
    }
}

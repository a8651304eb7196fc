/*
 * Extracts a downloaded book archive into a directory by building a PipelineProcessor. The archive
 * is read from the source file, run through the given decryptor and untarred, and each entry goes
 * to EncryptingFileReceiver, which writes it through a fresh encryptor from the provider. extract
 * blocks the calling thread on a latch until both pipeline stages report back, then combines the
 * extractor's own success flag with whether any stage failed. cancel may be called from another
 * thread; the receiver checks the flag on each chunk of data and refuses it, which makes the
 * extraction fail.
 */
package fi.selbenix.booklibraryui.books;

import androidx.annotation.NonNull;

import fi.selbenix.booklibraryui.books.pipeline.PipelineProcessor;
import fi.selbenix.common.Log;
import fi.selbenix.common.extraction.Extractor;
import fi.selbenix.editions.reader.loading.DataProcessor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Extracts a downloaded book archive through the books pipeline: the archive is decrypted as it is
 * read and untarred, and each extracted file is encrypted again, with a new encryptor, as it is
 * written.
 */
class TarExtractor {

    /**
     * Set by cancel, from another thread; the receiver then refuses the next data, which ends the
     * extraction.
     */
    private volatile boolean mIsCanceled;

    /**
     * Takes effect only at the next chunk of file data; an extraction that has already finished is
     * unaffected.
     */
    void cancel() {
        mIsCanceled = true;
    }

    /** Blocks until both pipeline stages have ended; @return true when the whole archive was extracted */
    boolean extract(@NonNull File archive, @NonNull File destination, @NonNull DataProcessor decryptor,
                    @NonNull DataProcessorProvider encryptorProvider) {
        // Stays false unless the extractor reports success, so a pipeline that ends without
        // calling onComplete counts as a failure.
        final AtomicBoolean extracted = new AtomicBoolean();
        final AtomicBoolean stageFailed = new AtomicBoolean();
        // Counts two because each stage reports once, on success or on error; await returns only
        // after both have reported.
        final CountDownLatch stagesEnded = new CountDownLatch(2);
        try {
            new PipelineProcessor.PipelineBuilder()
                    .withSourceFile(archive)
                    .withDataProcessor(decryptor)
                    .withOutputFileReceiver(new EncryptingFileReceiver(destination, encryptorProvider))
                    .withExtractListener(new Extractor.Listener() {
                        @Override
                        public void onComplete(Extractor extractor, boolean success) {
                            extracted.set(success);
                        }
                    })
                    .withPipeListener(new PipelineProcessor.AbstractPipe.OnPipeCallbacks() {
                        @Override
                        public void onPipeSuccess(PipelineProcessor.AbstractPipe pipe, PipelineProcessor.AbstractPipe.Result result) {
                            stagesEnded.countDown();
                        }

                        @Override
                        public void onPipeError(PipelineProcessor.AbstractPipe pipe, PipelineProcessor.AbstractPipe.Result result) {
                            Log.error("Book archive pipeline stage failed: " + pipe, result.exception);
                            stageFailed.set(true);
                            stagesEnded.countDown();
                        }
                    })
                    .execute();
            // Waits with no timeout, so it returns only when both stages have counted down or the
            // thread is interrupted.
            stagesEnded.await();
        } catch (InterruptedException e) {
            // Restores the interrupt flag so callers further up the stack still see the
            // interruption.
            Thread.currentThread().interrupt();
            return false;
        } catch (IOException | ExecutionException e) {
            Log.error("Extracting book archive failed: " + archive.getAbsolutePath(), e);
            return false;
        }
        // Example: the extractor reports success but the read stage failed on a download that
        // ended short; stageFailed then makes the result false.
        return extracted.get() && !stageFailed.get();
    }

    /** Writes each extracted file under the destination, encrypted. */
    private final class EncryptingFileReceiver implements Extractor.FileReceiver {
        private final File mDestination;
        private final DataProcessorProvider mEncryptorProvider;
        private OutputStream mOutput;
        private DataProcessor mEncryptor;

        EncryptingFileReceiver(File destination, DataProcessorProvider encryptorProvider) {
            mDestination = destination;
            mEncryptorProvider = encryptorProvider;
        }

        @Override
        public boolean prepareReceiving() {
            // Runs before any entry arrives; an existing directory is reused as it is, not
            // cleared.
            return mDestination.isDirectory() || mDestination.mkdirs();
        }

        @Override
        public boolean beginReceivingFile(String relativePath) {
            File file = new File(mDestination, relativePath);
            try {
                // Refuses any entry whose canonical path falls outside the destination; for
                // example, "../x" resolves beside it. The separator suffix also stops a sibling
                // such as "contents2" from passing a "contents" prefix check, and it refuses an
                // entry that resolves to the destination itself.
                if (!file.getCanonicalPath().startsWith(mDestination.getCanonicalPath() + File.separator)) {
                    return false;
                }
            } catch (IOException e) {
                Log.error(e);
                return false;
            }
            File parent = file.getParentFile();
            // Creates missing parent directories, since a file entry may arrive before its
            // directory entry.
            if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
                return false;
            }
            try {
                mOutput = new FileOutputStream(file);
            } catch (IOException e) {
                Log.error(e);
                return false;
            }
            // Each file gets its own encryptor, so state from one file, such as an IV already
            // written, never carries into the next.
            mEncryptor = mEncryptorProvider.dataProcessor();
            return true;
        }

        @Override
        public boolean takeEphemeralFileData(byte[] data, int offset, int length) {
            // Refusing data here is how cancel stops the extraction.
            if (mIsCanceled) {
                return false;
            }
            // The encryptor reports where the bytes to write lie within its output array.
            int[] offsetAndLength = new int[2];
            byte[] output = mEncryptor.process(data, offset, length, offsetAndLength);
            return output != null && write(output, offsetAndLength[0], offsetAndLength[1]);
        }

        @Override
        public boolean endReceivingFile() {
            byte[] output = mEncryptor.processFinal();
            // The stream is closed even when the final block failed; the result is false if either
            // step fails.
            boolean written = output != null && write(output, 0, output.length);
            try {
                mOutput.close();
            } catch (IOException e) {
                Log.error(e);
                return false;
            }
            return written;
        }

        /**
         * Errors are logged and turned into false, which the extractor receives as a refusal.
         */
        private boolean write(byte[] bytes, int offset, int length) {
            try {
                mOutput.write(bytes, offset, length);
                return true;
            } catch (IOException e) {
                Log.error(e);
                return false;
            }
        }

        @Override
        public boolean foundDirectory(String relativePath) {
            // An existing directory counts as success.
            File directory = new File(mDestination, relativePath);
            return directory.isDirectory() || directory.mkdirs();
        }
    }
}

package fi.selbenix.booklibraryui.books.pipeline;

import android.os.SystemClock;

import fi.selbenix.editions.reader.loading.DataProcessor;

import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.io.IOUtils;

/**
 * The pipeline's first stage: reads the source file, which may still be growing while it downloads,
 * runs its bytes through the data processor (e.g. decrypts them) and writes them to the next stage.
 */
class ArchiveReadStage extends PipelineProcessor.AbstractPipe {
    private final InputStream mInputStream;
    private final OutputStream mOutputStream;
    private final DataProcessor mDataProcessor;
    private long mExpectedLength;
    private FileStatus mFileStatus;
    private long mMaxDataWaitMillis;

    ArchiveReadStage(InputStream inputStream, OutputStream outputStream, DataProcessor dataProcessor) {
        mInputStream = inputStream;
        mOutputStream = outputStream;
        mDataProcessor = dataProcessor;
    }

    /**
     * The source's full length; 0 when unknown, then the file status's total size is used, and
     * without either the source ends where the file ends now.
     */
    void setExpectedLength(long expectedLength) {
        mExpectedLength = expectedLength;
    }

    void setFileStatus(FileStatus fileStatus) {
        mFileStatus = fileStatus;
    }

    /**
     * How long the stage waits, on the file status, for more of a source file that ends short of
     * its expected length before it fails; 0 waits not at all.
     */
    void setMaxDataWaitMillis(long maxDataWaitMillis) {
        mMaxDataWaitMillis = maxDataWaitMillis;
    }

    @Override
    public Result process() throws Exception {
        try {
            byte[] buffer = new byte[DEFAULT_BUFFER_SIZE];
            int[] offsetAndLength = new int[2];
            long bytesRead = 0;
            long lastDataMillis = SystemClock.uptimeMillis();
            for (; ; ) {
                int count = mInputStream.read(buffer);
                if (count < 0) {
                    long expectedLength = expectedLength();
                    if (expectedLength <= 0 || bytesRead >= expectedLength) {
                        break;
                    }
                    long waitMillis = lastDataMillis + mMaxDataWaitMillis - SystemClock.uptimeMillis();
                    if (mFileStatus == null || waitMillis <= 0) {
                        return Result.failure("source ended at " + bytesRead + " of " + expectedLength + " bytes");
                    }
                    synchronized (mFileStatus) {
                        mFileStatus.wait(waitMillis);
                    }
                    continue;
                }
                bytesRead += count;
                lastDataMillis = SystemClock.uptimeMillis();
                byte[] output = mDataProcessor.process(buffer, 0, count, offsetAndLength);
                if (output == null) {
                    return Result.failure("processing the source failed at " + bytesRead + " bytes");
                }
                mOutputStream.write(output, offsetAndLength[0], offsetAndLength[1]);
            }
            byte[] output = mDataProcessor.processFinal();
            if (output == null) {
                return Result.failure("processing the end of the source failed");
            }
            mOutputStream.write(output);
            return Result.success();
        } finally {
            // Closing the output ends the next stage's input, also when this stage fails.
            IOUtils.closeQuietly(mInputStream);
            IOUtils.closeQuietly(mOutputStream);
        }
    }

    private long expectedLength() {
        if (mExpectedLength > 0) {
            return mExpectedLength;
        }
        return mFileStatus != null ? mFileStatus.totalFileSize : 0;
    }
}

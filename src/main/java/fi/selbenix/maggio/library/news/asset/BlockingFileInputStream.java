/*
 * Provides an InputStream whose reads wait until another thread supplies the content, either as a
 * file on disk or as a byte array. A one-shot latch signals that content has arrived. Each read
 * method waits up to 60 seconds while no stream is set, then delegates to the buffered stream, or
 * returns -1 if there is still none. Supplying content again replaces the underlying stream but
 * does not signal again.
 */
package fi.selbenix.maggio.library.news.asset;

import io.sentry.instrumentation.file.SentryFileInputStream;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Implements input stream that will become available for reading when bytes will arrive.
 */
public final class BlockingFileInputStream extends InputStream {
    public static final int $stable = 8;
    /**
     * Stays null until fileIsOnDisk or bytesAreInMemory sets it; while it is null, reads block on
     * the latch.
     */
    private BufferedInputStream bufferedInputStream;
    /**
     * The latch has a count of one, so it opens on the first supply and stays open.
     */
    private final CountDownLatch latch = new CountDownLatch(1);

    @Override
    public void close() throws IOException {
        // Closing before any content arrives leaves no delegate stream to close.
        super.close();
        BufferedInputStream bufferedInputStream = this.bufferedInputStream;
        if (bufferedInputStream != null) {
            bufferedInputStream.close();
        }
    }

    /**
     * The file stream is wrapped for Sentry instrumentation and then buffered. If the file cannot
     * be opened, the IOException is rethrown unchecked and the latch stays closed, so readers wait
     * out the timeout and get -1.
     */
    public final void fileIsOnDisk(File file) {
        BufferedInputStream bufferedInputStream;
        try {
            bufferedInputStream = new BufferedInputStream(SentryFileInputStream.Factory.create(new FileInputStream(file), file));
        } catch (IOException e) {
            throw sneakyThrow(e);
        }
        this.bufferedInputStream = bufferedInputStream;
        // Only the first supply releases the latch; later calls just swap the stream that reads
        // use.
        if (this.latch.getCount() > 0) {
            this.latch.countDown();
        }
    }

    @Override // java.io.InputStream
    public int read() throws IOException {
        if (this.bufferedInputStream == null) {
            try {
                // The boolean that await returns on timeout is ignored; the null check below turns
                // a timeout into -1, which callers read as end of stream.
                this.latch.await(60L, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw sneakyThrow(e);
            }
        }
        BufferedInputStream bufferedInputStream = this.bufferedInputStream;
        if (bufferedInputStream != null) {
            return bufferedInputStream.read();
        }
        return -1;
    }

    /**
     * ByteArrayInputStream reads the given array without copying it, so changes to the array after
     * this call show up in later reads.
     */
    public final void bytesAreInMemory(byte[] byteArray) {
        BufferedInputStream bufferedInputStream = new BufferedInputStream(new ByteArrayInputStream(byteArray));
        this.bufferedInputStream = bufferedInputStream;
        if (this.latch.getCount() > 0) {
            this.latch.countDown();
        }
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        if (this.bufferedInputStream == null) {
            try {
                this.latch.await(60L, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw sneakyThrow(e);
            }
        }
        BufferedInputStream bufferedInputStream = this.bufferedInputStream;
        if (bufferedInputStream != null) {
            return bufferedInputStream.read(buffer, offset, length);
        }
        return -1;
    }

    @Override
    public int read(byte[] buffer) throws IOException {
        if (this.bufferedInputStream == null) {
            try {
                this.latch.await(60L, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw sneakyThrow(e);
            }
        }
        BufferedInputStream bufferedInputStream = this.bufferedInputStream;
        if (bufferedInputStream != null) {
            return bufferedInputStream.read(buffer);
        }
        return -1;
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        throw (T) throwable;
    }
}

/*
 * Closes streams and aborts atomic file writes, logging checked failures instead of propagating
 * them.
 */
package fi.selbenix.editions.reader.util;

import fi.selbenix.common.Log;

import java.io.Closeable;
import java.io.FileOutputStream;

import androidx.core.util.AtomicFile;

public class IOUtils {
    private IOUtils() {
    }

    public static void closeSilently(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (RuntimeException e) {
            Log.error("unexpected error from close", e);
            throw e;
        } catch (Exception e) {
            Log.warn("exception during close", e);
        }
    }

    public static void failSilently(AtomicFile streamWriter, FileOutputStream fileOutputStream) {
        try {
            if (streamWriter != null) {
                // failWrite discards the partly written data of the AtomicFile, and any exception
                // it throws is logged and swallowed.
                streamWriter.failWrite(fileOutputStream);
            }
        } catch (Exception e) {
            Log.warn("exception during failWrite", e);
        }
    }
}

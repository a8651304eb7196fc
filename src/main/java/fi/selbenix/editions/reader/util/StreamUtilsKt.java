/*
 * Reads an InputStream to its end into one byte array, filling chunks of at most 8192 bytes in
 * turn. A single chunk is returned as is or trimmed. Several chunks are copied into one array only
 * at the end.
 */
package fi.selbenix.editions.reader.util;

import java.io.InputStream;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import java.util.ArrayList;

public final class StreamUtilsKt {
    /**
     * Integer.MAX_VALUE minus 8; reading beyond this many bytes throws OutOfMemoryError.
     */
    private static final int MAX_BUFFER_SIZE = 2147483639;

    public static final byte[] richie_readAllBytes(InputStream stream) {
        try {
            byte[] firstBuffer = null;
            // Starts at Integer.MAX_VALUE and falls by every byte read, so hitting zero also ends
            // the read.
            int capacity = Integer.MAX_VALUE;
            List list = null;
            int nread = 0;
            while (true) {
                byte[] b = new byte[capacity <= 8192 ? capacity : 8192];
                int i = 0;
                int n;
                while (true) {
                    int maxWrite = b.length - i;
                    if (maxWrite > capacity) {
                        maxWrite = capacity;
                    }
                    n = stream.read(b, i, maxWrite);
                    // A read of 0, which happens once a chunk is full, only ends the fill of that
                    // chunk. The stream is finished only on -1 or when capacity runs out.
                    if (n <= 0) {
                        break;
                    }
                    i += n;
                    capacity -= n;
                }
                if (i > 0) {
                    if (MAX_BUFFER_SIZE - nread < i) {
                        throw new OutOfMemoryError("Required array size too large");
                    }
                    if (i < b.length) {
                        // Only the last chunk can be partly filled. For 20000 bytes the chunks are
                        // 8192, 8192 and 3616, and the last one is trimmed.
                        b = Arrays.copyOfRange(b, 0, i);
                    }
                    nread += i;
                    if (firstBuffer == null) {
                        firstBuffer = b;
                    } else {
                        if (list == null) {
                            list = new ArrayList(Arrays.asList(new byte[][]{firstBuffer}));
                        }
                        list.add(b);
                    }
                }
                // In the 20000 byte example, the -1 that follows the third chunk's data returns in
                // that same pass, and all three chunks are joined into 20000 bytes.
                if (n < 0 || capacity <= 0) {
                    if (list != null) {
                        byte[] result = new byte[nread];
                        int offset = 0;
                        int remaining = result.length;
                        Iterable iterable = list;
                        Iterator it = iterable.iterator();
                        while (it.hasNext()) {
                            byte[] copyItem = (byte[]) it.next();
                            int copyFrom = Math.min(copyItem.length, remaining);
                            System.arraycopy(copyItem, 0, result, offset, copyFrom);
                            offset += copyFrom;
                            remaining -= copyFrom;
                        }
                        return result;
                    } else if (firstBuffer == null) {
                        // An empty stream returns -1 on the first read, so no chunk is kept.
                        return new byte[0];
                    } else {
                        return firstBuffer.length == nread ? firstBuffer : Arrays.copyOf(firstBuffer, nread);
                    }
                }
            }
        } catch (Throwable thrown) {
            // Any Throwable, including IOException, is rethrown unchanged even though the method
            // declares none.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions (e.g. IOException) without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased and never checked at run time; the RuntimeException return type
        // only lets callers write throw sneakyThrow(...).
        throw (T) thrown;
    }
}

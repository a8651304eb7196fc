/*
 * Downloads the whole body of a URL into a String and can report the URL the connection finally
 * used. Bytes are read through a 4096-byte buffer into an in-memory byte stream, then decoded with
 * the platform default charset. An IOException is swallowed and gives the partial text or null,
 * while any other throwable propagates after the streams are closed.
 */
package com.callara.displaysdk.coresdkdisplay.util;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public abstract class SCSFileUtil {
    // When resolvedUrl is non-empty, its first element receives the URL the connection ended up at.
    public static String getFileContentsFromURL(URL url, String[] resolvedUrl) {
        BufferedInputStream bufferedInputStream = null;
        ByteArrayOutputStream byteArrayOutputStream = null;
        String contents = null;
        try {
            URLConnection connection = url.openConnection();
            InputStream inputStream = connection.getInputStream();
            // Needs a non-null array with at least one slot, and is read only after getInputStream
            // has opened the connection.
            if (!(resolvedUrl == null || resolvedUrl.length <= 0)) {
                resolvedUrl[0] = connection.getURL().toString();
            }
            bufferedInputStream = new BufferedInputStream(inputStream, 4096);
            byteArrayOutputStream = new ByteArrayOutputStream(4096);
            byte[] buffer = new byte[4096];
            // The loop starts with read = 0, so its first pass writes nothing; later passes append
            // each chunk until read returns -1. A 10000-byte body arrives as at most 4096 bytes
            // per read, for example 4096, 4096, 1808, then -1.
            for (int read = 0; read != -1; read = bufferedInputStream.read(buffer)) {
                byteArrayOutputStream.write(buffer, 0, read);
            }
        } catch (IOException e) {
            // On a read failure, whatever was read so far is returned
            try {
                // This stays null when openConnection or getInputStream threw, so contents stays
                // null and the method returns null.
                if (byteArrayOutputStream != null) {
                    contents = byteArrayOutputStream.toString();
                    byteArrayOutputStream.close();
                }
                if (bufferedInputStream != null) {
                    bufferedInputStream.close();
                }
            } catch (IOException ignored) {
            }
            return contents;
        } catch (Throwable th) {
            try {
                if (byteArrayOutputStream != null) {
                    byteArrayOutputStream.toString();
                    byteArrayOutputStream.close();
                }
                if (bufferedInputStream != null) {
                    bufferedInputStream.close();
                }
            } catch (IOException ignored) {
            }
            // Runtime exceptions and errors are rethrown after the streams are closed, so the
            // caller sees them.
            throw th;
        }
        try {
            // If close throws, the error is ignored and the text already decoded is still
            // returned.
            contents = byteArrayOutputStream.toString();
            byteArrayOutputStream.close();
            bufferedInputStream.close();
        } catch (IOException ignored) {
        }
        return contents;
    }
}

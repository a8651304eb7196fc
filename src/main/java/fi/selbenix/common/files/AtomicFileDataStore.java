package fi.selbenix.common.files;

import android.util.AtomicFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Keeps one text value in a file that is replaced whole: a reader sees the old or the new value,
 * never a half-written one.
 */
public class AtomicFileDataStore {
    private final AtomicFile mFile;

    public AtomicFileDataStore(File file) {
        mFile = new AtomicFile(file);
    }

    /** The stored text, or null when nothing is stored or it cannot be read. */
    public synchronized String read() {
        try {
            return new String(mFile.readFully(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }

    public synchronized boolean write(String value) {
        FileOutputStream stream = null;
        try {
            File parent = mFile.getBaseFile().getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
            stream = mFile.startWrite();
            stream.write(value.getBytes(StandardCharsets.UTF_8));
            mFile.finishWrite(stream);
            return true;
        } catch (IOException e) {
            if (stream != null) {
                mFile.failWrite(stream);
            }
            return false;
        }
    }
}

package fi.selbenix.common;

import java.io.File;

import unnamed.ew2;
import unnamed.ey3;
import unnamed.gs5;
import unnamed.jd9;
import unnamed.r9b;
import unnamed.x9b;

/**
 * Encodes a File as its absolute path string.
 */
public final class FileSerializer implements gs5 {
    public static final FileSerializer INSTANCE = new FileSerializer();
    private static final r9b descriptor = x9b.a("java.io.File", jd9.c);

    private FileSerializer() {
    }

    @Override
    public File deserialize(ew2 decoder) {
        return new File(decoder.I());
    }

    @Override
    public r9b getDescriptor() {
        return descriptor;
    }

    @Override
    public void serialize(ey3 encoder, Object value) {
        serialize(encoder, (File) value);
    }

    public void serialize(ey3 encoder, File value) {
        // An absolute path means a decoded File does not depend on the working directory at decode
        // time.
        String absolutePath = value.getAbsolutePath();
        encoder.e0(absolutePath);
    }
}

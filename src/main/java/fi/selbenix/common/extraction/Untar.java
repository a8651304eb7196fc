package fi.selbenix.common.extraction;

import java.io.IOException;
import java.io.InputStream;

import unnamed.o8c;
import unnamed.p8c;

/**
 * Tar file decompression.
 */
public class Untar extends Extractor {
    public Untar() {
        super();
    }

    @Override
    public CompressedInputStream getCompressedStream(InputStream inputStream) {
        return new UntarCompressedInputStream(inputStream);
    }

    /**
     * Adapts p8c to CompressedInputStream. Entries and their bytes are both read from
     * mTarInputStream, not from the stream handed to the superclass.
     */
    private class UntarCompressedInputStream extends CompressedInputStream {
        private p8c mTarInputStream;

        public UntarCompressedInputStream(InputStream inputStream) {
            super(inputStream);
            mTarInputStream = new p8c(inputStream);
        }

        @Override
        public void close() throws IOException {
            // Only mTarInputStream is closed here, and the superclass close is not called.
            mTarInputStream.close();
        }

        @Override
        public CompressedEntry getNextEntry() throws IOException {
            o8c tarEntry = mTarInputStream.o();
            if (tarEntry == null) {
                // A null from o() ends entry iteration for the caller.
                return null;
            }

            return new UntarCompressedEntry(tarEntry);
        }

        @Override
        public int read(byte[] bytes, int offset, int length) throws IOException {
            return mTarInputStream.read(bytes, offset, length);
        }
    }

    private class UntarCompressedEntry extends CompressedEntry {
        private o8c mTarEntry;

        private UntarCompressedEntry(o8c tarEntry) {
            mTarEntry = tarEntry;
        }

        @Override
        public String getRelativePath() {
            // Path, size and directory flag come from o8c's a, b and b() as they stand.
            return mTarEntry.a;
        }

        @Override
        public long getSize() {
            return mTarEntry.b;
        }

        @Override
        public boolean isDirectory() {
            return mTarEntry.b();
        }
    }
}

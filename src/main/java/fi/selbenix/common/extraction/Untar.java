package fi.selbenix.common.extraction;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;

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
     * Adapts TarArchiveInputStream to CompressedInputStream. Entries and their bytes are both read from
     * mTarInputStream, not from the stream handed to the superclass.
     */
    private class UntarCompressedInputStream extends CompressedInputStream {
        private TarArchiveInputStream mTarInputStream;

        public UntarCompressedInputStream(InputStream inputStream) {
            super(inputStream);
            mTarInputStream = new TarArchiveInputStream(inputStream);
        }

        @Override
        public void close() throws IOException {
            // Only mTarInputStream is closed here, and the superclass close is not called.
            mTarInputStream.close();
        }

        @Override
        public CompressedEntry getNextEntry() throws IOException {
            TarArchiveEntry tarEntry = mTarInputStream.getNextEntry();
            if (tarEntry == null) {
                // A null from getNextEntry() ends entry iteration for the caller.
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
        private TarArchiveEntry mTarEntry;

        private UntarCompressedEntry(TarArchiveEntry tarEntry) {
            mTarEntry = tarEntry;
        }

        @Override
        public String getRelativePath() {
            // Path, size and directory flag come from the tar entry as they stand.
            return mTarEntry.getName();
        }

        @Override
        public long getSize() {
            return mTarEntry.getSize();
        }

        @Override
        public boolean isDirectory() {
            return mTarEntry.isDirectory();
        }
    }
}

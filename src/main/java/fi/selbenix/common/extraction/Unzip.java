/*
 * Adapts java.util.zip to the Extractor's CompressedInputStream and CompressedEntry types.
 * getCompressedStream wraps the input in a buffered ZipInputStream; getNextEntry moves to the next
 * entry in archive order, and read returns that entry's bytes. Any unread data of an entry is
 * skipped when getNextEntry is called again.
 */
package fi.selbenix.common.extraction;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Zip file decompression wrapping java.util.zip classes
 */
public class Unzip extends Extractor {
    @Override
    public CompressedInputStream getCompressedStream(InputStream inputStream) {
        return new UnzipCompressedInputStream(inputStream);
    }

    private class UnzipCompressedInputStream extends CompressedInputStream {
        private ZipInputStream mZipInputStream;

        public UnzipCompressedInputStream(InputStream inputStream) {
            super(inputStream);
            // Entries and their bytes are both read through mZipInputStream, not from the stream
            // handed to the superclass.
            mZipInputStream = new ZipInputStream(new BufferedInputStream(inputStream));
        }

        @Override
        public void close() throws IOException {
            mZipInputStream.close();
        }

        @Override
        public CompressedEntry getNextEntry() throws IOException {
            ZipEntry zipEntry = mZipInputStream.getNextEntry();
            if (zipEntry == null) {
                return null;
            }

            return new UnzipCompressedEntry(zipEntry);
        }

        @Override
        public int read(byte[] bytes, int offset, int length) throws IOException {
            return mZipInputStream.read(bytes, offset, length);
        }
    }

    private class UnzipCompressedEntry extends CompressedEntry {
        private ZipEntry mZipEntry;

        private UnzipCompressedEntry(ZipEntry zipEntry) {
            mZipEntry = zipEntry;
        }

        @Override
        public String getRelativePath() {
            return mZipEntry.getName();
        }

        @Override
        public long getSize() {
            // ZipEntry.getSize returns -1 when the size is not known, as for entries whose size is
            // stored after their data.
            return mZipEntry.getSize();
        }

        @Override
        public boolean isDirectory() {
            return mZipEntry.isDirectory();
        }
    }
}

package fi.selbenix.booklibraryui.books;

import androidx.annotation.NonNull;

import fi.selbenix.common.Log;
import fi.selbenix.common.extraction.Extractor;
import fi.selbenix.common.extraction.Untar;
import fi.selbenix.editions.reader.loading.DataProcessor;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Extracts a downloaded book archive: the archive is decrypted as it is read and untarred, and each
 * extracted file is encrypted again, with a new encryptor, as it is written.
 */
class TarExtractor {

    /** @return true when the whole archive was extracted */
    boolean extract(@NonNull File archive, @NonNull File destination, @NonNull DataProcessor decryptor,
                    @NonNull DataProcessorProvider encryptorProvider) {
        try (InputStream input = new ProcessingInputStream(new FileInputStream(archive), decryptor)) {
            return new Untar().extract(input, new EncryptingFileReceiver(destination, encryptorProvider));
        } catch (IOException e) {
            Log.error("Extracting book archive failed: " + archive.getAbsolutePath(), e);
            return false;
        }
    }

    /** Hands on the source's bytes as the processor turns them out. */
    private static final class ProcessingInputStream extends InputStream {
        private final InputStream mSource;
        private final DataProcessor mProcessor;
        private final byte[] mChunk = new byte[16384];
        private byte[] mBuffer = new byte[0];
        private int mPosition;
        private int mEnd;
        private boolean mFinished;

        ProcessingInputStream(InputStream source, DataProcessor processor) {
            mSource = source;
            mProcessor = processor;
        }

        private void fill() throws IOException {
            int count = mSource.read(mChunk);
            byte[] output;
            int[] offsetAndLength = new int[2];
            if (count < 0) {
                mFinished = true;
                output = mProcessor.processFinal();
                offsetAndLength[1] = output != null ? output.length : 0;
            } else {
                output = mProcessor.process(mChunk, 0, count, offsetAndLength);
            }
            if (output == null) {
                throw new IOException("Processing the archive failed");
            }
            mBuffer = output;
            mPosition = offsetAndLength[0];
            mEnd = offsetAndLength[0] + offsetAndLength[1];
        }

        @Override
        public int read(byte[] destination, int offset, int length) throws IOException {
            while (mPosition == mEnd) {
                if (mFinished) {
                    return -1;
                }
                fill();
            }
            int count = Math.min(length, mEnd - mPosition);
            System.arraycopy(mBuffer, mPosition, destination, offset, count);
            mPosition += count;
            return count;
        }

        @Override
        public int read() throws IOException {
            byte[] single = new byte[1];
            return read(single, 0, 1) < 0 ? -1 : single[0] & 0xff;
        }

        @Override
        public void close() throws IOException {
            mSource.close();
        }
    }

    /** Writes each extracted file under the destination, encrypted. */
    private static final class EncryptingFileReceiver implements Extractor.FileReceiver {
        private final File mDestination;
        private final DataProcessorProvider mEncryptorProvider;
        private OutputStream mOutput;
        private DataProcessor mEncryptor;

        EncryptingFileReceiver(File destination, DataProcessorProvider encryptorProvider) {
            mDestination = destination;
            mEncryptorProvider = encryptorProvider;
        }

        @Override
        public boolean prepareReceiving() {
            return mDestination.isDirectory() || mDestination.mkdirs();
        }

        @Override
        public boolean beginReceivingFile(String relativePath) {
            File file = new File(mDestination, relativePath);
            File parent = file.getParentFile();
            if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
                return false;
            }
            try {
                mOutput = new FileOutputStream(file);
            } catch (IOException e) {
                Log.error(e);
                return false;
            }
            mEncryptor = mEncryptorProvider.dataProcessor();
            return true;
        }

        @Override
        public boolean takeEphemeralFileData(byte[] data, int offset, int length) {
            int[] offsetAndLength = new int[2];
            byte[] output = mEncryptor.process(data, offset, length, offsetAndLength);
            return output != null && write(output, offsetAndLength[0], offsetAndLength[1]);
        }

        @Override
        public boolean endReceivingFile() {
            byte[] output = mEncryptor.processFinal();
            boolean written = output != null && write(output, 0, output.length);
            try {
                mOutput.close();
            } catch (IOException e) {
                Log.error(e);
                return false;
            }
            return written;
        }

        private boolean write(byte[] bytes, int offset, int length) {
            try {
                mOutput.write(bytes, offset, length);
                return true;
            } catch (IOException e) {
                Log.error(e);
                return false;
            }
        }

        @Override
        public boolean foundDirectory(String relativePath) {
            File directory = new File(mDestination, relativePath);
            return directory.isDirectory() || directory.mkdirs();
        }
    }
}

package fi.selbenix.common.extraction;

import io.sentry.instrumentation.file.SentryFileInputStream;

import fi.selbenix.common.Assertions;
import fi.selbenix.common.Log;

import io.sentry.instrumentation.file.SentryFileOutputStream;

import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * This class extracts the entries of a compressed stream to a FileReceiver.
 * Subclasses provide the CompressedInputStream for their compression format.
 */
public abstract class Extractor {
    /**
     * This size is used both for each read from the compressed stream and for the output stream
     * buffer of every extracted file.
     */
    private static final int BUFFER_MAX = 8192;

    private Listener mListener;

    public boolean extract(InputStream compressedStream, File destinationDirectory) {
        return extract(compressedStream, new FileSystemFileReceiver(destinationDirectory));
    }

    public void setListener(Listener listener) { mListener = listener; }

    /**
     * Extract all files from the given compressed stream to the given receiver.
     * @return True if the entire compressed file was extracted successfully.
     */
    public boolean extract(InputStream compressedStream, FileReceiver receiver) {
        // onStart and onComplete fire even when the receiver fails to prepare; onComplete then
        // reports false.
        notifyListenerOnStart();
        boolean success = extractInternal(compressedStream, receiver);
        notifyListenerOnComplete(this, success);
        return success;
    }

    private boolean extractInternal(InputStream compressedStream, FileReceiver receiver) {
        // Returns before the compressed stream is wrapped, so nothing is read from it.
        if (!receiver.prepareReceiving()) {
            return false;
        }

        // Closed in the finally block on every exit path: a normal finish, an early false return,
        // or an IOException.
        CompressedInputStream cis = getCompressedStream(compressedStream);
        try {
            for (; ; ) {
                CompressedEntry entry = cis.getNextEntry();
                // A null entry ends the archive. An archive with no entries therefore extracts
                // successfully with no files.
                if (entry == null) {
                    Log.verbose("no more entries in stream");
                    break;
                }

                String relativePath = entry.getRelativePath();
                if (entry.isDirectory()) {
                    // Directory entries are never offered to the listener's shouldExtractFile and
                    // never reported through onExtractedFile.
                    if (!receiver.foundDirectory(relativePath)) {
                        return false;
                    }
                } else {
                    if (!shouldExtractFileEntry(entry)) {
                        Log.debug("Skipping file '" + entry.getRelativePath() + "'.");
                        // A skipped entry gets no begin or end call on the receiver, and the loop
                        // moves on to the next entry.
                        continue;
                    }

                    Log.debug("Extracting file '" + entry.getRelativePath() + "'.");

                    // Any false from the receiver aborts the whole extraction. Files already moved
                    // into place stay on disk.
                    if (!receiver.beginReceivingFile(relativePath)) {
                        return false;
                    }

                    // The buffer is overwritten by the next read. That is why the data is
                    // "ephemeral": a receiver must copy or write it before returning.
                    byte[] buffer = new byte[BUFFER_MAX];
                    for (; ; ) {
                        int bytesRead = cis.read(buffer, 0, BUFFER_MAX);
                        // Only -1 ends the entry. A read of 0 bytes passes an empty chunk and
                        // loops again.
                        if (bytesRead == -1) {
                            break;
                        }
                        if (!receiver.takeEphemeralFileData(buffer, 0, bytesRead)) {
                            return false;
                        }
                    }

                    if (!receiver.endReceivingFile()) {
                        return false;
                    }

                    // Receives the entry's relative path, despite the parameter name.
                    notifyListenerOnExtractedFile(relativePath);
                }
            }

            return true;
        } catch (IOException ex) {
            // An IOException from reading the entries is logged and turns into a false result.
            Log.error("Extract failed: " + ex.getMessage(), ex);
        } finally {
            IOUtils.closeQuietly(cis);
            if (receiver instanceof FileSystemFileReceiver) {
                ((FileSystemFileReceiver) receiver).abortReceivingFile();
            }
        }

        return false;
    }

    private void notifyListenerOnComplete(Extractor extractedArchive, boolean success) {
        if (mListener != null) {
            mListener.onComplete(extractedArchive, success);
        }
    }

    private void notifyListenerOnExtractedFile(String absoluteFilePath) {
        if (mListener != null) {
            mListener.onExtractedFile(absoluteFilePath);
        }
    }

    private void notifyListenerOnStart() {
        if (mListener != null) {
            mListener.onStart();
        }
    }

    private boolean shouldExtractFileEntry(CompressedEntry entry) {
        // With no listener, every file entry is extracted.
        if (mListener == null) {
            return true;
        }

        return mListener.shouldExtractFile(entry.getRelativePath(), entry.getSize());
    }

    /**
     * Extract all files from the given compressed file to the given destination path.
     * The destination path is created if it does not exist.
     * @return True if the entire compressed file was extracted successfully.
     */
    public boolean extract(File compressedFile, final File destinationDirectory) {
        FileInputStream fis;
        try {
            // If the file cannot be opened, this returns false before onStart, so the listener
            // hears nothing.
            fis = SentryFileInputStream.Factory.create(new FileInputStream(compressedFile), compressedFile);
        } catch (IOException e) {
            Log.error(e);
            return false;
        }
        try {
            return extract(fis, destinationDirectory);
        } finally {
            IOUtils.closeQuietly(fis);
        }
    }

    /**
     * This interface is receives callback events during the extracting progress.
     * These methods should return immediately.
     */
    abstract public static class Listener {
        /**
         * This function is called once before any extracting starts.
         */
        public void onStart() {}

        /**
         * This function is called once when the extracting completes.
         * @param extractor The extractor that finished
         * @param success True if all files were extracted successfully. If false, some files may still have been extracted.
         */
        public void onComplete(Extractor extractor, boolean success) {}

        /**
         * This function is called once for every file entry in the zip to ask if it should be extracted.
         * @param entryName The name of the entry
         * @param uncompressedSize The uncompressed size of the entry
         */
        public boolean shouldExtractFile(String entryName, long uncompressedSize) { return true; }

        /**
         * This function is called once for every file entry in the zip that is extracted.
         * @param entryName The name of the entry that was extracted.
         */
        public void onExtractedFile(String entryName) {}
    }

    /**
     * A FileReceiver receives the extracted directories and the file data.
     */
    public interface FileReceiver {
        boolean prepareReceiving();
        boolean beginReceivingFile(final String relativePath);
        boolean takeEphemeralFileData(final byte[] data, int offset, int length);
        boolean endReceivingFile();
        boolean foundDirectory(final String relativePath);
    }

    /**
     * Handles one file at a time. The temp file, destination and stream are all null between files
     * and are set only between begin and end.
     */
    public static class FileSystemFileReceiver implements FileReceiver {
        final File mDestinationBaseDir;
        File mTempFile = null;
        File mDestinationFile = null;
        BufferedOutputStream mFileOutputStream = null;

        public FileSystemFileReceiver(final File destinationBaseDir) {
            mDestinationBaseDir = destinationBaseDir;
        }

        @Override
        public boolean prepareReceiving() {
            // Create the destination directory ahead of time.
            if (mDestinationBaseDir.exists() && mDestinationBaseDir.isFile()) {
                Log.error("Cannot extract to destination - path exists and is a file: " + mDestinationBaseDir);
                return false;
            }
            if (!mDestinationBaseDir.exists()) {
                if (!mDestinationBaseDir.mkdirs()) {
                    Log.error("Couldn't create destination directory at " + mDestinationBaseDir);
                    return false;
                }
            }
            Log.debug("Extracting to " + mDestinationBaseDir);
            return true;
        }

        @Override
        public boolean beginReceivingFile(final String relativePath) {
            // These assertions require each begin to be matched by an end before the next file or
            // directory starts.
            Assertions.assertTrue(mTempFile == null);
            Assertions.assertTrue(mDestinationFile == null);
            Assertions.assertTrue(mFileOutputStream == null);
            mDestinationFile = new File(mDestinationBaseDir, relativePath);
            // The path is checked before any directory is created, so an entry such as "../x"
            // creates nothing outside the base.
            if (!isInsideBaseDir(mDestinationFile)) {
                Log.error("Entry is outside the destination directory: " + relativePath);
                mDestinationFile = null;
                return false;
            }

            // Create the destination directory if it doesn't exist
            File destinationFileDirectory = mDestinationFile.getParentFile();
            if (!createDirectoriesIfNeeded(destinationFileDirectory)) {
                Log.error("Could not create directory: " + destinationFileDirectory.getAbsolutePath());
                return false;
            }
            // Extract the zip file to a temporary location so that partially written files
            // don't replace valid older files.
            try {
                // The temp file lives in the destination's own directory, so the rename below
                // stays within one filesystem. With a null suffix, Java appends ".tmp".
                mTempFile = File.createTempFile(mDestinationFile.getName() + "-", null, destinationFileDirectory);
                mFileOutputStream = new BufferedOutputStream(SentryFileOutputStream.Factory.create(new FileOutputStream(mTempFile), mTempFile), BUFFER_MAX);
                return true;
            } catch (IOException e) {
                Log.error("Couldn't create temp file", e);
                return false;
            }
        }

        @Override
        public boolean takeEphemeralFileData(final byte[] data, int offset, int length) {
            Assertions.assertTrue(mFileOutputStream != null);
            try {
                mFileOutputStream.write(data, offset, length);
            } catch (IOException e) {
                Log.error("Couldn't create write data to file", e);
                return false;
            }
            return true;
        }

        @Override
        public boolean endReceivingFile() {
            Assertions.assertTrue(mFileOutputStream != null);
            Assertions.assertTrue(mDestinationFile != null);
            // Closing flushes the buffered bytes to the temp file before it is renamed.
            try {
                mFileOutputStream.close();
            } catch (IOException e) {
                Log.error("Couldn't close temp file", e);
                abortReceivingFile();
                return false;
            }

            /*
             * Removes an old extracted file.
             */
            mDestinationFile.delete();

            File tempFile = mTempFile;
            File destinationFile = mDestinationFile;
            // State is cleared before the rename, so the receiver can start the next file even if
            // the rename fails.
            mTempFile = null;
            mFileOutputStream = null;
            mDestinationFile = null;

            if (tempFile != null) {
                if (!tempFile.renameTo(destinationFile)) {
                    Log.error("failed to rename " + tempFile + " -> " + destinationFile + ", exiting extractInternal");
                    return false;
                }
            }

            return true;
        }

        @Override
        public boolean foundDirectory(final String relativePath) {
            Assertions.assertTrue(mTempFile == null);
            Assertions.assertTrue(mDestinationFile == null);
            Assertions.assertTrue(mFileOutputStream == null);
            File directoryToBeCreated = new File(mDestinationBaseDir, relativePath);
            if (!isInsideBaseDir(directoryToBeCreated)) {
                Log.error("Entry is outside the destination directory: " + relativePath);
                return false;
            }
            // An existing directory counts as success.
            if (!directoryToBeCreated.exists() && !directoryToBeCreated.mkdirs()) {
                Log.error("Couldn't create destination directory for file: " + directoryToBeCreated);
                return false;
            }
            return true;
        }

        // Rejects entry paths that resolve outside the destination directory (e.g. "../").
        private boolean isInsideBaseDir(final File file) {
            try {
                String basePath = mDestinationBaseDir.getCanonicalPath();
                String path = file.getCanonicalPath();
                // Canonical paths resolve ".." and symlinks. The separator suffix keeps the
                // sibling "/data/out2" from matching base "/data/out".
                return path.equals(basePath) || path.startsWith(basePath + File.separator);
            } catch (IOException e) {
                // A path that cannot be resolved is treated as outside the base.
                return false;
            }
        }

        private static boolean createDirectoriesIfNeeded(final File directory) {
            return directory.exists() || directory.mkdirs();
        }

        private void abortReceivingFile() {
            if (mFileOutputStream != null) {
                IOUtils.closeQuietly(mFileOutputStream);
            }
            if (mTempFile != null) {
                mTempFile.delete();
            }
            mTempFile = null;
            mFileOutputStream = null;
            mDestinationFile = null;
        }
    }

    /**
     * This class wraps an input stream and provides a means to iterate through the entries in the stream.
     */
    public static abstract class CompressedInputStream implements Closeable {
        /**
         * The argument is ignored here; subclasses keep and read their own stream.
         */
        public CompressedInputStream(InputStream compressedInputStream) {}

        /**
         * This method provides the next entry in the zip file.
         * @return The next zip file entry or null if all possible files have been extracted.
         * @throws IOException
         */
        public abstract CompressedEntry getNextEntry() throws IOException;

        /**
         * This method reads the next chunk of data from the current entry into the given byte array.
         * This method should only be called after successfully calling {@code getNextEntry()}.
         *
         * @param destination The destination array in which to copy the data.
         * @param offset
         * @param maxBytesToRead
         * @return the number of bytes read or -1 if all data has been read for the current entry.
         * @throws IOException
         */
        public abstract int read(byte[] destination, int offset, int maxBytesToRead) throws IOException;

        @Override
        abstract public void close() throws IOException;
    }

    /**
     * This class represents the header of a single entry in a compressed file.
     */
    public static abstract class CompressedEntry {
        /**
         * This method returns the full relative path name of the entry in the archive.
         * @return The relative file name.
         */
        abstract public String getRelativePath();

        /**
         * This method returns the entry's unpacked file size.
         * @return The unpacked file size.
         */
        abstract public long getSize();

        /**
         * This method returns true if the entry is a directory.
         * @return Returns true if the entry is a directory.
         */
        abstract public boolean isDirectory();

        public String getFileName() {
            final String relativePath = getRelativePath();
            // Splits on the platform separator. On Android, "a/b/c.txt" gives "c.txt", and a path
            // with no separator is returned whole.
            final int separatorIndex = relativePath.lastIndexOf(File.separatorChar);
            if (separatorIndex == -1) {
                return relativePath;
            }
            return relativePath.substring(separatorIndex + 1);
        }
    }

    public abstract CompressedInputStream getCompressedStream(InputStream compressedStream);
}

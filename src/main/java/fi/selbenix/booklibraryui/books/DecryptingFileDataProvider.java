/*
 * Wraps another FileDataProvider and decrypts each file it returns in a single processOnlyChunk
 * call. Each file gets a processor fresh from decryptorProvider, so no decryption state carries
 * from one file to the next.
 */
package fi.selbenix.booklibraryui.books;

import androidx.annotation.Nullable;

/**
 * Decrypts each file that another provider reads, with a new decryptor for each file.
 */
class DecryptingFileDataProvider implements FileDataProvider {
    private final FileDataProvider mSource;
    private final DataProcessorProvider mDecryptorProvider;

    DecryptingFileDataProvider(FileDataProvider source, DataProcessorProvider decryptorProvider) {
        mSource = source;
        mDecryptorProvider = decryptorProvider;
    }

    @Nullable
    @Override
    public byte[] dataForFile(String path) {
        byte[] encrypted = mSource.dataForFile(path);
        // A missing or unreadable file stays null, and no processor is made for it.
        if (encrypted == null) {
            return null;
        }
        return mDecryptorProvider.dataProcessor().processOnlyChunk(encrypted);
    }
}

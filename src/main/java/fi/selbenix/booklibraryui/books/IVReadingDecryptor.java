/*
 * Strips a leading IV of ivLength bytes and hands the rest of the data to a decryptor that
 * decryptorForIv builds from that IV. process collects the IV across calls and builds the
 * decryptor once, and until then getKey, getIv and processFinal give null. processOnlyChunk
 * ignores that stream state.
 */
package fi.selbenix.booklibraryui.books;

import androidx.annotation.Nullable;

import fi.selbenix.editions.reader.loading.DataProcessor;

import java.util.Arrays;

import kotlin.jvm.functions.Function1;

/**
 * Decrypts a file that IVStoringEncrypter wrote: its first ivLength bytes are the IV, from which the
 * decryptor for the rest is made.
 */
class IVReadingDecryptor implements DataProcessor {
    private final Function1<byte[], DataProcessor> mDecryptorForIv;
    private final byte[] mIv;
    private int mIvBytesRead;
    @Nullable
    private DataProcessor mDecryptor;

    IVReadingDecryptor(Function1<byte[], DataProcessor> decryptorForIv, int ivLength) {
        mDecryptorForIv = decryptorForIv;
        mIv = new byte[ivLength];
    }

    @Nullable
    @Override
    public String getKey() {
        return mDecryptor != null ? mDecryptor.getKey() : null;
    }

    @Nullable
    @Override
    public String getIv() {
        return mDecryptor != null ? mDecryptor.getIv() : null;
    }

    @Nullable
    @Override
    public byte[] process(byte[] encrypted, int offset, int length, int[] processedOffsetAndLength) {
        // The IV may arrive split over several chunks.
        int ivBytes = Math.min(length, mIv.length - mIvBytesRead);
        System.arraycopy(encrypted, offset, mIv, mIvBytesRead, ivBytes);
        mIvBytesRead += ivBytes;
        if (mIvBytesRead == mIv.length && mDecryptor == null) {
            // Built once, from a copy, so the decryptor does not share the collection buffer.
            mDecryptor = mDecryptorForIv.invoke(mIv.clone());
        }
        // Worked example: with an ivLength of 16, a 10-byte chunk is all IV, so the result is
        // empty and the processed offset and length are 0 and 0. A next 20-byte chunk uses 6 bytes
        // to finish the IV, builds the decryptor and decrypts the 14 bytes from offset+6. The last
        // line is reached only once the IV is complete, so mDecryptor is set by then.
        if (ivBytes == length) {
            processedOffsetAndLength[0] = 0;
            processedOffsetAndLength[1] = 0;
            return new byte[0];
        }
        return mDecryptor.process(encrypted, offset + ivBytes, length - ivBytes, processedOffsetAndLength);
    }

    @Nullable
    @Override
    public byte[] processFinal() {
        // A file shorter than its IV cannot be decrypted.
        return mDecryptor != null ? mDecryptor.processFinal() : null;
    }

    @Nullable
    @Override
    public byte[] processOnlyChunk(byte[] data) {
        // Data shorter than the IV gives null, and data exactly as long as the IV decrypts an
        // empty remainder.
        if (data.length < mIv.length) {
            return null;
        }
        DataProcessor decryptor = mDecryptorForIv.invoke(Arrays.copyOfRange(data, 0, mIv.length));
        return decryptor.processOnlyChunk(Arrays.copyOfRange(data, mIv.length, data.length));
    }
}

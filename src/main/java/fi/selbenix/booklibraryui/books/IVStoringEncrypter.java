/*
 * Wraps an encrypter that is built for a freshly generated random IV, and puts that IV in front of
 * its output once, at the start of the stream. The constructor fills the IV from SecureRandom and
 * hands a clone to the factory, so changes the encrypter makes to its array never reach the bytes
 * written out. Each of process, processFinal and processOnlyChunk sends its output through
 * withIvFirst. Whichever of them first yields non-null output carries the IV, and mIvWritten keeps
 * it from appearing again. Key and IV queries go straight to the wrapped encrypter.
 */
package fi.selbenix.booklibraryui.books;

import androidx.annotation.Nullable;

import fi.selbenix.editions.reader.loading.DataProcessor;

import java.security.SecureRandom;

import kotlin.jvm.functions.Function1;

/**
 * Encrypts a file with a new random IV, which it writes ahead of the encrypted bytes so that
 * IVReadingDecryptor can read it back.
 */
class IVStoringEncrypter implements DataProcessor {
    private final byte[] mIv;
    private final DataProcessor mEncrypter;
    /**
     * Shared by all three processing paths; it is set by the first non-null output, even when that
     * output is empty.
     */
    private boolean mIvWritten;

    IVStoringEncrypter(Function1<byte[], DataProcessor> encrypterForIv, int ivLength) {
        mIv = new byte[ivLength];
        new SecureRandom().nextBytes(mIv);
        mEncrypter = encrypterForIv.invoke(mIv.clone());
    }

    @Nullable
    @Override
    public String getKey() {
        return mEncrypter.getKey();
    }

    @Nullable
    @Override
    public String getIv() {
        return mEncrypter.getIv();
    }

    /** The IV followed by bytes, the first time; bytes alone after that. */
    @Nullable
    private byte[] withIvFirst(@Nullable byte[] bytes, int offset, int length, int[] offsetAndLength) {
        // A null from the wrapped encrypter signals failure; it is passed on and the IV stays
        // unwritten, so a later output would still carry it.
        if (bytes == null) {
            return null;
        }
        // After the first output, bytes pass through untouched with the encrypter's own offset and
        // length, so nothing is copied.
        if (mIvWritten) {
            offsetAndLength[0] = offset;
            offsetAndLength[1] = length;
            return bytes;
        }
        mIvWritten = true;
        // Example: a 16-byte IV and 100 output bytes give a 117th-free 116-byte array, reported
        // back as offset 0 and length 116.
        byte[] result = new byte[mIv.length + length];
        System.arraycopy(mIv, 0, result, 0, mIv.length);
        System.arraycopy(bytes, offset, result, mIv.length, length);
        offsetAndLength[0] = 0;
        offsetAndLength[1] = result.length;
        return result;
    }

    @Nullable
    @Override
    public byte[] process(byte[] encrypted, int offset, int length, int[] processedOffsetAndLength) {
        // The wrapped encrypter fills processedOffsetAndLength, which withIvFirst then reads and
        // overwrites in place.
        byte[] output = mEncrypter.process(encrypted, offset, length, processedOffsetAndLength);
        return withIvFirst(output, processedOffsetAndLength[0], processedOffsetAndLength[1], processedOffsetAndLength);
    }

    @Nullable
    @Override
    public byte[] processFinal() {
        byte[] output = mEncrypter.processFinal();
        // A throwaway array is enough here, because the result always starts at 0 and spans the
        // whole array.
        return output == null ? null : withIvFirst(output, 0, output.length, new int[2]);
    }

    @Nullable
    @Override
    public byte[] processOnlyChunk(byte[] data) {
        byte[] output = mEncrypter.processOnlyChunk(data);
        return output == null ? null : withIvFirst(output, 0, output.length, new int[2]);
    }
}

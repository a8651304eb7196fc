package fi.selbenix.editions.reader.util;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import fi.selbenix.common.Log;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class StringUtils {

    private StringUtils() {}

    /** Convert a single nibble into an unambiguous, lower case hex character */
    public static char nibbleToHex(final int nibble) {
        char result = 0;
        if (nibble < 0 || nibble > 0xff) {
            Log.error("Invalid value '" + nibble + "'");
        } else {
            // 48 is ASCII decimal for '0', so the first 10 numbers are simply offset
            // by the base value of 0. For all others, we need to adjust by 87 to get
            // the lower case a-f characters in the correct locations with respect to
            // their numerical values, e.g. nibble = 0xb => ASCII value 98 => 'b'
            result = (char) (nibble < 10 ? nibble + 48 : nibble + 87);
        }
        return result;
    }

    /**
     * Gives two lowercase hex characters per byte, high nibble first, e.g. {0x0f, (byte) 0xa0}
     * gives "0fa0".
     */
    public static String byteArrayToHexString(byte[] bytes) {
        final char[] buffer = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            // (Higher nybble, then lower nybble)
            buffer[i * 2 + 0] = nibbleToHex((bytes[i] & 0x00f0) >> 4);
            buffer[i * 2 + 1] = nibbleToHex(bytes[i] & 0x000f);
        }
        return new String(buffer);
    }

    /**
     * Convert hex key/iv to byte array and decrypt MDF bytes using AES algorithm
     * @param bytesToDecrypt byte array that should be decrypted
     * @param keyAsHex AES key in hex format
     * @param ivAsHex AES IV in hex format
     * @return decrypted byte array
     */
    @Nullable
    public static byte[] decryptBytes(@NonNull byte[] bytesToDecrypt, @NonNull String keyAsHex, @NonNull String ivAsHex) {
        try {
            byte[] key = hexStringToByteArray(keyAsHex);
            byte[] iv = hexStringToByteArray(ivAsHex);
            SecretKeySpec secretKeySpec = new SecretKeySpec(key, "AES");

            // With NoPadding the input length must be a multiple of the 16-byte AES block, or
            // doFinal throws and null is returned. Any padding bytes stay in the output.
            Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, new IvParameterSpec(iv));

            // Sized as input plus one block and grown if the cipher reports a larger output size,
            // so update always has room.
            byte[] output = new byte[bytesToDecrypt.length + cipher.getBlockSize()];
            while (cipher.getOutputSize(bytesToDecrypt.length) > output.length) {
                output = new byte[cipher.getOutputSize(bytesToDecrypt.length)];
            }
            int processed = cipher.update(bytesToDecrypt, 0, bytesToDecrypt.length, output);
            byte[] endOutput = cipher.doFinal();
            // The buffer is returned as is only when it is exactly filled; otherwise the exact
            // length is copied out.
            if (output.length == (processed + endOutput.length)) {
                return output;
            } else {
                byte[] result = new byte[processed + endOutput.length];
                System.arraycopy(output, 0, result, 0, processed);
                System.arraycopy(endOutput, 0, result, processed, endOutput.length);
                return result;
            }
        } catch (Exception e) {
            // Any failure, including a malformed key or IV, is logged and yields null.
            Log.error("Crypto failed: " + e.getMessage());
        }

        return null;
    }

    /**
     * Reads two hex characters per byte, in either case, e.g. "0fA0" gives {0x0f, (byte) 0xa0}.
     * Expects an even length: with an odd one, reading the last pair runs past the end of the
     * string and throws.
     */
    public static byte[] hexStringToByteArray(String s) {
        int len = s.length();
        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4) + Character.digit(s.charAt(i+1), 16));
        }

        return data;
    }
}

/*
 * Builds per-URL factories that encrypt and decrypt extracted book files. The key is the hex form
 * of a SHA-256 hash over the device's Android ID followed by the URL text, so it differs per
 * device and per source URL. Each AES cryptor is wrapped in IVStoringEncrypter or
 * IVReadingDecryptor with a 16-byte IV length, and the IV bytes reach the cryptor as a hex string.
 */
package fi.selbenix.booklibraryui.books;

import android.content.Context;
import android.provider.Settings;

import fi.selbenix.common.Helpers;
import fi.selbenix.editions.reader.loading.CryptorDataProcessor;
import fi.selbenix.editions.reader.util.StringUtils;

import java.net.URL;
import java.nio.charset.Charset;

class DRM {

    private static final int AES_IV_LENGTH = 16;

    private final String mAndroidId;

    public DRM(Context context) {
        mAndroidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    private String key(URL url) {
        String toHash = mAndroidId + url.toString();
        byte[] hashed = Helpers.sha256Hash(toHash.getBytes(Charset.forName("UTF-8")));
        return StringUtils.byteArrayToHexString(hashed);
    }

    public DRMCryptorProvider extractedFileDecryptorProvider() {
        // The key is computed once when this provider is called with a URL; each call of the
        // returned factory creates a new decryptor.
        return url -> {
            String key = key(url);
            return () ->
                    new IVReadingDecryptor(iv -> CryptorDataProcessor.newAESPKCS5PaddingDecryptor(StringUtils.byteArrayToHexString(iv), key), AES_IV_LENGTH);
        };
    }

    public DRMCryptorProvider extractedFileEncryptorProvider() {
        return url -> {
            String key = key(url);
            return () ->
                    new IVStoringEncrypter(iv -> CryptorDataProcessor.newAESPKCS5PaddingEncryptor(StringUtils.byteArrayToHexString(iv), key), AES_IV_LENGTH);
        };
    }
}

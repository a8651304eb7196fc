/*
 * Holds license bytes together with the media Format they apply to and the scheme UUID. The array
 * is stored and returned by reference, not copied.
 */
package fi.selbenix.booklibraryui.audiobooks;

import androidx.media3.common.Format;

import java.util.UUID;

public final class LocalLicense {
    private final Format format;
    private final byte[] licenseBytes;
    private final UUID scheme;

    public LocalLicense(Format format, UUID scheme, byte[] licenseBytes) {
        this.format = format;
        this.scheme = scheme;
        this.licenseBytes = licenseBytes;
    }

    public final Format getFormat() {
        return this.format;
    }

    public final byte[] getLicenseBytes() {
        return this.licenseBytes;
    }

    public final UUID getScheme() {
        return this.scheme;
    }
}

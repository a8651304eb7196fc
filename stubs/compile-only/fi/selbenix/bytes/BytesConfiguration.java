/*
 * Compile-only stand-in for the optional Bytes module's configuration (see RichieBytes).
 */
package fi.selbenix.bytes;

public final class BytesConfiguration {
    public static final Companion Companion = null;

    public static final class Companion {
        public native BytesConfiguration fromJson(String json);
    }
}

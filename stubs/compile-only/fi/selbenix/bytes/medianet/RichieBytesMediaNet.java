/*
 * Compile-only stand-in for the optional Bytes module's Media.net ads add-on (see RichieBytes).
 */
package fi.selbenix.bytes.medianet;

public final class RichieBytesMediaNet {
    public static final RichieBytesMediaNet INSTANCE = null;

    public native void install();
}

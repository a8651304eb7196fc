/*
 * Compile-only stand-in for the optional Bytes module's ad event kinds (see RichieBytes).
 */
package fi.selbenix.bytes;

public enum RichieBytesAdEvent {
    STARTED, COMPLETED, SKIPPED
}

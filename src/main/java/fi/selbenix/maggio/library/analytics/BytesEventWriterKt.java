/*
 * Holds the event names and attribute keys that BytesEventWriter uses. The "Bytes: …" strings name
 * events, and the space-free strings are attribute keys attached to those events.
 */
package fi.selbenix.maggio.library.analytics;

public final class BytesEventWriterKt {
    public static final String BYTES_AD_CARD_INDEX = "BytesAdCardIndex";
    public static final String BYTES_AD_COMPLETED = "Bytes: ad completed";
    public static final String BYTES_AD_SKIPPED = "Bytes: ad skipped";
    public static final String BYTES_AD_STARTED = "Bytes: ad started";
    public static final String BYTES_AD_UNIT_ID = "BytesAdUnitID";
    public static final String BYTES_FEED_HIDDEN = "Bytes: feed hidden";
    public static final String BYTES_FEED_SHOWN = "Bytes: feed shown";
    public static final String BYTES_SDK_VERSION = "BytesSDKVersion";
}

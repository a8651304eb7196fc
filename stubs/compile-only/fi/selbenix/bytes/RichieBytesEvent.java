/*
 * Compile-only stand-in for the optional Bytes module's events (see RichieBytes).
 */
package fi.selbenix.bytes;

/**
 * Both INSTANCE fields here are null, so no FeedShown or FeedHidden object ever exists.
 */
public abstract class RichieBytesEvent {
    public static final class FeedShown extends RichieBytesEvent {
        public static final FeedShown INSTANCE = null;
    }

    public static final class FeedHidden extends RichieBytesEvent {
        public static final FeedHidden INSTANCE = null;
    }

    public static final class Ad extends RichieBytesEvent {
        public native RichieBytesAdEvent getKind();

        public native AdInfo getInfo();
    }

    public static final class AdInfo {
        public native int getCardIndex();

        public native String getAdUnitId();
    }
}

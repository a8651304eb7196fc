package fi.selbenix.booklibraryui.sharedaudio;

import fi.selbenix.booklibraryui.audiobooks.Toc;
import fi.selbenix.booklibraryui.audiobooks.TocEntry;
import fi.selbenix.booklibraryui.liveaudio.LiveAudioMetadata;

public final class PlayingNotificationBuilderKt {
    /**
     * A null entry leaves the track fields null. Album title, author, cover and guid always come
     * from toc, and the live flag is false.
     */
    public static final PlayingNotificationData notificationData(Toc toc, TocEntry entry) {
        toc.getClass();
        return new PlayingNotificationData(
                entry != null ? entry.getTitle() : null,
                entry != null ? entry.getArtist() : null,
                entry != null ? entry.getCoverImageUrl() : null,
                toc.getInfo().getTitle(),
                toc.getInfo().getAuthor(),
                toc.getCoverImageUrl(),
                toc.getGuidString(),
                false);
    }

    /**
     * Live metadata has no album: album title and author are empty strings, cover and guid are
     * null, and the live flag comes from metadata.
     */
    public static final PlayingNotificationData notificationData(LiveAudioMetadata metadata) {
        metadata.getClass();
        return new PlayingNotificationData(
                metadata.getTitle(),
                metadata.getSubtitle(),
                metadata.getCoverArtUrl(),
                "",
                "",
                null,
                null,
                metadata.isLive());
    }
}

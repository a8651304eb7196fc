/*
 * Turns metadata or a playlist track into a CoverInfo holding a cover URL, its dimensions and a
 * fallback kind. Book metadata and podcast episodes use their own covers, a playlist borrows the
 * album cover of its first track through the app content provider, and anything else gets the
 * empty cover.
 */
package fi.selbenix.booklibraryui.imageloading;

import fi.selbenix.booklibraryui.feed.AlbumTrack;
import fi.selbenix.booklibraryui.feed.AppContentProvider;
import fi.selbenix.booklibraryui.feed.PodcastEpisode;
import fi.selbenix.booklibraryui.metadata.Metadata;
import fi.selbenix.booklibraryui.metadata.SharedBookMetadata;
import fi.selbenix.booklibraryui.playlists.PlaylistResponse;
import fi.selbenix.common.Guid;
import fi.selbenix.common.IntSize;
import fi.selbenix.common.promise.ProviderSingleWrapper;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;

public final class CoverInfoProvider {
    private final ProviderSingleWrapper<AppContentProvider> appContentProvider;
    /**
     * Queried once per dimension for each podcast cover; its width and height are passed as the
     * fallback values, or null when it returns null.
     */
    private final Function0<IntSize> defaultCoverSize;

    public CoverInfoProvider(ProviderSingleWrapper<AppContentProvider> appContentProvider, Function0<IntSize> defaultCoverSize) {
        this.appContentProvider = appContentProvider;
        this.defaultCoverSize = defaultCoverSize;
    }

    public final CoverInfo coverInfoForMetadata(Metadata metadata) {
        if (metadata instanceof SharedBookMetadata) {
            // Shared book metadata passes its own size through unchanged, with the default
            // fallback kind.
            return new CoverInfo(metadata.getCoverUrl(), metadata.getCoverWidth(), metadata.getCoverHeight(), CoverInfoProviderKt.FALLBACK_DEFAULT);
        }
        if (metadata instanceof PodcastEpisode) {
            PodcastEpisode podcastEpisode = (PodcastEpisode) metadata;
            IntSize widthSize;
            IntSize heightSize;
            return new CoverInfo(podcastEpisode.getCoverUrl(),
                    CoverInfoProviderKt.fallbackIfZeroOrNegative(podcastEpisode.getCoverWidth(),
                            (widthSize = this.defaultCoverSize.invoke()) != null ? Integer.valueOf(widthSize.width) : null),
                    CoverInfoProviderKt.fallbackIfZeroOrNegative(podcastEpisode.getCoverHeight(),
                            (heightSize = this.defaultCoverSize.invoke()) != null ? Integer.valueOf(heightSize.height) : null),
                    CoverInfoProviderKt.FALLBACK_DEFAULT);
        } else if (metadata instanceof PlaylistResponse) {
            // A playlist with no tracks, or whose first track cannot be resolved, ends up with the
            // empty-playlist cover.
            Guid firstTrack = CollectionsKt.firstOrNull(((PlaylistResponse) metadata).getTracks());
            if (firstTrack != null) {
                CoverInfo coverInfoForTrack = coverInfoForTrack(firstTrack);
                if (coverInfoForTrack != null) {
                    return coverInfoForTrack;
                }
            }
            return CoverInfo.Companion.getEmptyPlaylist();
        } else {
            // Metadata of any other type has no cover source and gets the empty cover.
            return CoverInfo.Companion.getEmpty();
        }
    }

    /**
     * Resolves the track, then its album, through the content provider; a missing provider, track
     * or album each yields the empty-playlist cover, while a found album supplies its cover with
     * the playlist fallback kind.
     */
    public final CoverInfo coverInfoForTrack(Guid trackGuid) {
        Metadata albumMetadata;
        CoverInfo coverInfo;
        AppContentProvider appContentProvider = this.appContentProvider.get();
        if (appContentProvider == null) {
            return CoverInfo.Companion.getEmptyPlaylist();
        }
        AlbumTrack albumTrack = appContentProvider.albumTrack(trackGuid);
        if (albumTrack == null) {
            return CoverInfo.Companion.getEmptyPlaylist();
        }
        albumMetadata = appContentProvider.albumMetadata(albumTrack.getAlbumGuid());
        if (albumMetadata == null) {
            coverInfo = CoverInfo.Companion.getEmptyPlaylist();
        } else {
            coverInfo = new CoverInfo(albumMetadata.getCoverUrl(), albumMetadata.getCoverWidth(), albumMetadata.getCoverHeight(), CoverInfoProviderKt.FALLBACK_PLAYLIST);
        }
        return coverInfo;
    }
}

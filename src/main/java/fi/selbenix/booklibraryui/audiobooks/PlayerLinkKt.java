/*
 * Builds the PlayerLink list for a pack, choosing destinations by Kind. Each PlayerLink pairs a
 * destination with a list of other destinations, and the most specific destination always comes
 * first, listed with its containers, followed by the containers themselves with empty lists.
 * playerLinks picks the branch, containerLinks serves unordered music and podcasts, and
 * playlistLinks serves ordered playlists through albumGuidForTrack.
 */
package fi.selbenix.booklibraryui.audiobooks;

import fi.selbenix.common.Guid;

import java.util.List;
import java.util.Objects;

import kotlin.jvm.functions.Function1;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlin.NoWhenBranchMatchedException;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;

public final class PlayerLinkKt {

    /**
     * Returns [child with [container], container with []], or only the container entry when child
     * is null, since filterNotNull drops the null slot.
     */
    @NotNull private static final List<PlayerLink> containerLinks(
            @NotNull PlayerDestination container,
            @Nullable PlayerDestination child
    ) {
        return ArraysKt.filterNotNull(new PlayerLink[] {
                child != null ? new PlayerLink(child, CollectionsKt.listOf(container)) : null,
                new PlayerLink(container, CollectionsKt.emptyList()),
        });
    }

    @NotNull public static final List<PlayerLink> playerLinks(
            @NotNull Kind kind,
            @NotNull Guid packGuid,
            @Nullable Guid childGuid,
            boolean playlistHasOrder,
            @NotNull Function1<? super Guid, Guid> albumGuidForTrack
    ) {
        // A null childGuid is allowed; each branch then returns only its top-level link.
        Objects.requireNonNull(kind);
        Objects.requireNonNull(packGuid);
        Objects.requireNonNull(albumGuidForTrack);

        switch (kind) {
            case BOOK: {
                // Books get one link; childGuid and playlistHasOrder are ignored.
                return CollectionsKt.listOf(new PlayerLink(new PlayerDestination.Book(packGuid), CollectionsKt.emptyList()));
            }
            case MUSIC: {
                if (playlistHasOrder) {
                    return playlistLinks(packGuid, childGuid, albumGuidForTrack);
                } else {
                    // packGuid serves as the album GUID here, so a child becomes Track(packGuid,
                    // childGuid).
                    return containerLinks(new PlayerDestination.Album(packGuid), childGuid != null ? new PlayerDestination.Track(packGuid, childGuid) : null);
                }
            }
            case PODCAST: {
                return containerLinks(new PlayerDestination.PodcastSeries(packGuid), childGuid != null ? new PlayerDestination.PodcastEpisode(packGuid, childGuid) : null);
            }
        }
        throw new NoWhenBranchMatchedException();
    }

    @NotNull private static final List<PlayerLink> playlistLinks(
            @NotNull Guid playlistGuid,
            @Nullable Guid initialTrackGuid,
            @NotNull Function1<? super Guid, Guid> albumGuidForTrack
    ) {
        PlayerDestination.Playlist playlistDestination = new PlayerDestination.Playlist(playlistGuid);

        Guid otherAlbumGuid = null;
        if (initialTrackGuid != null) {
            // The lookup runs only when a track GUID is given; a null result is handled like a
            // missing track.
            otherAlbumGuid = albumGuidForTrack.invoke(initialTrackGuid);
        }

        // Example: a null initialTrackGuid, or a lookup returning null, yields just
        // [Playlist(playlistGuid) with []].
        if (initialTrackGuid == null || otherAlbumGuid == null) {
            // "no playlist link except playlist itself"
            return CollectionsKt.listOf(new PlayerLink(playlistDestination, CollectionsKt.emptyList()));
        }

        // "playlist -> album links"
        PlayerDestination.Album albumInPlaylistDestination = new PlayerDestination.Album(otherAlbumGuid);
        // Keyed by the looked-up album GUID rather than the playlist GUID, the same shape as the
        // unordered music branch.
        PlayerDestination.Track trackInPlaylistDestination = new PlayerDestination.Track(otherAlbumGuid, initialTrackGuid);
        // Order is track (listed with playlist, then album), album, playlist.
        return CollectionsKt.listOf(new PlayerLink[] {
                new PlayerLink(trackInPlaylistDestination, CollectionsKt.listOf(new PlayerDestination[] { playlistDestination, albumInPlaylistDestination })),
                new PlayerLink(albumInPlaylistDestination, CollectionsKt.emptyList()),
                new PlayerLink(playlistDestination, CollectionsKt.emptyList()),
        });
    }
}

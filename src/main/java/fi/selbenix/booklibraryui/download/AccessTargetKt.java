/*
 * Maps metadata and an optional track number to an access target, and decides whether that target
 * is freely available. Only podcast series metadata with an episode list can yield a per-episode
 * Track target. Anything else resolves to the Album singleton or to the metadata's own
 * availability flag.
 */
package fi.selbenix.booklibraryui.download;

import fi.selbenix.booklibraryui.feed.PodcastEpisode;
import fi.selbenix.booklibraryui.feed.PodcastSeriesMetadata;
import fi.selbenix.booklibraryui.metadata.Metadata;
import fi.selbenix.common.Guid;

import java.util.Iterator;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

public final class AccessTargetKt {
    public static final AccessTarget accessTargetFor(Metadata metadata, Integer trackNumber) {
        List episodes = null;
        PodcastSeriesMetadata podcastMetadata = metadata instanceof PodcastSeriesMetadata ? (PodcastSeriesMetadata) metadata : null;
        if (podcastMetadata != null) {
            episodes = podcastMetadata.getEpisodes();
        }
        // Reached for non-podcast metadata, or for a podcast series whose episode list is null.
        if (episodes == null) {
            return AccessTarget.Album.INSTANCE;
        }
        if (trackNumber != null) {
            // trackNumber is a zero-based index, and getOrNull returns null when it is out of
            // range. With three episodes, index 3 or -1 falls through to Album.
            PodcastEpisode podcastEpisode = (PodcastEpisode) CollectionsKt.getOrNull(episodes, trackNumber.intValue());
            if (podcastEpisode != null) {
                return new AccessTarget.Track(podcastEpisode.getGuid());
            }
        }
        return AccessTarget.Album.INSTANCE;
    }

    public static final boolean isFreelyAvailableFor(Metadata metadata, AccessTarget target) {
        // Only a Track with a non-null guid on podcast metadata is resolved per episode; every
        // other combination uses the metadata's own flag.
        if (!(target instanceof AccessTarget.Track) || ((AccessTarget.Track) target).getGuid() == null || !(metadata instanceof PodcastSeriesMetadata)) {
            return metadata.isFreelyAvailable();
        }
        Guid guid = ((AccessTarget.Track) target).getGuid();
        PodcastSeriesMetadata podcastMetadata = (PodcastSeriesMetadata) metadata;
        PodcastEpisode matchingEpisode = null;
        Iterator<PodcastEpisode> iterator = podcastMetadata.getEpisodes().iterator();
        while (iterator.hasNext()) {
            PodcastEpisode episode = iterator.next();
            // The first episode with an equal guid wins; areEqual compares null-safely.
            if (Intrinsics.areEqual(episode.getGuid(), guid)) {
                matchingEpisode = episode;
                break;
            }
        }
        // Fall back to the series' own availability when the episode is not found
        return matchingEpisode != null ? matchingEpisode.isFreelyAvailable() : podcastMetadata.isFreelyAvailable();
    }
}

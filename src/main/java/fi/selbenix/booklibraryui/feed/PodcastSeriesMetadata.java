/*
 * Builds a read-only Metadata view of a Podcast, working out every value once in the constructor
 * and handing it back through plain getters. The kind is always PODCAST, and hasAudio and
 * isPodcast are always true. Free availability and total audio duration both come from the episode
 * list, which is also kept so callers can reach the episodes.
 */
package fi.selbenix.booklibraryui.feed;

import fi.selbenix.booklibraryui.BookType;
import fi.selbenix.booklibraryui.metadata.Metadata;
import fi.selbenix.common.Guid;

import java.net.URL;
import java.util.Date;
import java.util.List;

import kotlin.collections.EmptyList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PodcastSeriesMetadata implements Metadata {
	@NotNull
	private final Guid guid;

	@Nullable
	private final String title;

	private boolean hasEdition;
	private boolean hasEpub;
	private boolean hasEpub3;
	private boolean hasAudiobook;

	private boolean isFreelyAvailable;
	private int coverWidth;

	@Nullable
	private String authorOrArtist;

	@Nullable
	private URL coverUrl;

	@Nullable
	private Date publicationDate;

	@Nullable
	private String description;

	private int coverHeight;

	@Nullable
	private final Integer audioDuration;

    @NotNull
    private final MediaKind kind;

	private final boolean hasAudio;

	@NotNull
	private final List<PodcastEpisode> episodes;

	private final boolean isPodcast;

	private boolean isMusic;

	public PodcastSeriesMetadata(@NotNull Podcast podcast) {
		hasAudio = true;
		isPodcast = true;
		title = podcast.getTitle();

		// The podcast counts as free only when the list is non-null and every episode is free. A
		// null list gives false, and an empty list gives true because the loop never clears the
		// flag. The first episode that is not free stops the scan.
		boolean hasFreeAvailableEpisodes = false;
		List<PodcastEpisode> episodes = podcast.getEpisodes();
		if (episodes != null) {
			hasFreeAvailableEpisodes = true;
			for (PodcastEpisode episode : episodes) {
				if (!episode.isFreelyAvailable()) {
					hasFreeAvailableEpisodes = false;
					break;
				}
			}
		}
		isFreelyAvailable = hasFreeAvailableEpisodes;

		coverUrl = podcast.getCoverUrl();
		description = podcast.getDescription();

		// A null episode list leaves the total null, while an empty list gives 0. Episodes with no
		// duration add 0, so durations of 120, none and 300 sum to 420.
		Integer total = null;
		if (episodes != null) {
			int audioDurationSum = 0;
			for (PodcastEpisode episode : episodes) {
				audioDurationSum += episode.getAudioDuration() != null ? episode.getAudioDuration() : 0;
			}
			total = audioDurationSum;
		}
		audioDuration = total;
		guid = podcast.getGuid();
        kind = MediaKind.PODCAST;

        // Puts Kotlin's empty list in place of null so getEpisodes can keep its NotNull contract.
        var episodesList = podcast.getEpisodes();
        this.episodes = (episodesList != null ? episodesList : EmptyList.INSTANCE);
	}

	@NotNull
	@Override
	public Guid getGuid() {
		return guid;
	}

	@Nullable
	@Override
	public String getTitle() {
		return title;
	}

	@Override
	public boolean isMusic() {
		return isMusic;
	}

	@Override
	public boolean getHasEdition() {
		return hasEdition;
	}

	@Override
	public boolean getHasEpub() {
		return hasEpub;
	}

	@Override
	public boolean getHasEpub3() {
		return hasEpub3;
	}

	@Override
	public boolean getHasAudiobook() {
		return hasAudiobook;
	}

	@Override
	public boolean isFreelyAvailable() {
		return isFreelyAvailable;
	}

	@Override
	public int getCoverWidth() {
		return coverWidth;
	}

	@Nullable
	@Override
	public String getAuthorOrArtist() {
		return authorOrArtist;
	}

	@Nullable
	@Override
	public URL getCoverUrl() {
		return coverUrl;
	}

	@Nullable
	@Override
	public Date getPublicationDate() {
		return publicationDate;
	}

	@Nullable
	@Override
	public String getDescription() {
		return description;
	}

	@Override
	public int getCoverHeight() {
		return coverHeight;
	}

	@Nullable
	@Override
	public Integer getAudioDuration() {
		return audioDuration;
	}

    @NotNull
    @Override
    public MediaKind getKind() {
        return kind;
    }

	@Override
	public boolean getHasAudio() {
		return hasAudio;
	}

	@Override
	public boolean isPodcast() {
		return isPodcast;
	}

	@NotNull
	public final List<PodcastEpisode> getEpisodes() {
		return episodes;
	}
}

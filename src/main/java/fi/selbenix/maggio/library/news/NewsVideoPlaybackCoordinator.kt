package fi.selbenix.maggio.library.news

/**
 * A video exactly half visible still qualifies, because the filter uses >= against this value.
 */
internal const val MIN_VISIBLE_FRACTION_FOR_PLAYBACK = 0.50

private const val PENDING_VIDEO_TIMEOUT_MS = 3_000L

private const val SCROLL_SETTLE_DELAY_MS = 200L

// A new candidate only takes over playback when its visible fraction exceeds that of the current video by
// more than this. Equal or near-equal visibility never steals playback.
private const val VISIBILITY_HYSTERESIS = 0.15

// Smallest candidate position strictly after [current], or `null` when none remains.
internal fun nextCarouselVideoIndex(candidates: List<Int>, current: Int): Int? =
    candidates.filter { it > current }.minOrNull()

// Picks the video allowed to play audio: nothing without a playback operation, otherwise [selectedVideoUrl]
// when it is one of [items] (compared by identity), otherwise [embeddedVideoUrl] when [isVisible] accepts it.
internal fun <T> selectAudibleVideo(
    hasPlaybackOperation: Boolean,
    items: List<T>,
    selectedVideoUrl: T?,
    embeddedVideoUrl: T?,
    isVisible: (T) -> Boolean,
): T? {
    if (!hasPlaybackOperation) {
        return null
    }

    // Compared by identity, so an equal but distinct object in items does not select the chosen
    // video.
    if (selectedVideoUrl != null && items.any { it === selectedVideoUrl }) {
        return selectedVideoUrl
    }

    // Reached only when no chosen video is among items; an invisible embedded video yields null.
    return embeddedVideoUrl?.takeIf(isVisible)
}

// Selects the position of the one video to play among the candidates that can play and are at least
// [MIN_VISIBLE_FRACTION_FOR_PLAYBACK] visible.
//
// * `null` only when no candidate can play and is visible.
// * If [current] is among those candidates, it loses only when the most visible video is visible by more
//   than [VISIBILITY_HYSTERESIS] more; otherwise the current video keeps playing.
// * With no usable [current] the most visible video plays, preferring one in row [selectedVideoListIndex]
//   when that is given.
internal fun selectVideoToPlay(
    videos: List<VideoCandidate>,
    current: Int?,
    selectedVideoListIndex: Int? = null,
): Int? {
    val visible = videos.withIndex().filter {
        it.value.canPlay && it.value.visibleFraction >= MIN_VISIBLE_FRACTION_FOR_PLAYBACK
    }

    // Most visible first; ties are ordered by document position (row, then item), candidates without a
    // listIndex last, and finally by position in [videos].
    val articleVideoStableOrder = compareByDescending<IndexedValue<VideoCandidate>> { it.value.visibleFraction }
        .thenBy { it.value.listIndex?.row ?: Int.MAX_VALUE }
        .thenBy { it.value.listIndex?.item ?: Int.MAX_VALUE }
        .thenBy { it.index }

    // The comparator sorts descending, so the minimum is the most visible candidate; an empty
    // filter returns null before current is considered.
    val mostVisible = visible.minWithOrNull(articleVideoStableOrder) ?: return null

    // Current must be listed AND visible; a current that left the viewport falls through to most-visible.
    val currentVisible = visible.find { it.index == current }
    if (currentVisible == null) {
        // Prefer the best candidate in the selected row, if there is one.
        if (selectedVideoListIndex != null) {
            // Only consulted when current is not playable and visible; a row candidate wins even
            // if another row has a more visible video.
            val within = visible
                .filter { it.value.listIndex?.row == selectedVideoListIndex }
                .minWithOrNull(articleVideoStableOrder)
            if (within != null) {
                return within.index
            }
        }
        return mostVisible.index
    }
    // Example: current at 0.6 yields to a 0.8 video (0.8 > 0.75) but keeps playing against a 0.7
    // one.
    return if (mostVisible.value.visibleFraction > currentVisible.value.visibleFraction + VISIBILITY_HYSTERESIS) {
        mostVisible.index
    } else {
        currentVisible.index
    }
}

/*
 * Decides, on the main thread, which registered news videos play and which one has sound. Videos
 * that require exclusive playback compete for a single slot chosen by exclusiveViewToPlay; every
 * other video plays whenever it is visible and neither paused by the user nor already played.
 * Playback events, visibility changes and registrations change the shared state, then run
 * update(), either directly or through one coalesced main-looper post. update() pauses the views
 * that were not chosen, starts the chosen ones and applies audio. When an exclusive video in a
 * carousel row finishes or fails, the next item becomes a pending target for up to 3 s while the
 * scroll delegate brings it into view.
 */
package fi.selbenix.maggio.library.news;

import android.os.Handler;
import android.os.Looper;

import fi.selbenix.common.Assertions;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

public final class NewsVideoPlaybackCoordinator {
    /**
     * The single view allowed sound; cleared when it is unregistered or when it refuses to enable
     * audio.
     */
    private NewsVideoView audibleView;
    private boolean isAudioEnabled;
    private boolean isListMoving;
    /**
     * Keeps scheduleUpdate from posting scheduledUpdate more than once; update() resets it.
     */
    private boolean isUpdateScheduled;
    /**
     * Carousel item expected to play next. While set, only a view at this index can take the
     * exclusive slot. It is cleared by the timeout, by reset, or once that view has actually
     * started.
     */
    private NewsListIndex pendingIndex;
    private WeakReference<LayoutSource> layoutSource = null;
    /**
     * Row of the most recent exclusive video, passed as a hint to selectVideoToPlay. update() only
     * overwrites it with a non-null row, so it survives passes where nothing plays; only reset
     * clears it.
     */
    private Integer playingRow = null;
    private WeakReference<ScrollDelegate> scrollDelegate = null;
    private final List<NewsVideoView> views = new ArrayList();
    /**
     * List positions whose videos have finished. Duplicates collapse, and an entry is dropped once
     * its view is fully out of sight or unregistered, so a video scrolled away and back can play
     * again.
     */
    private final Set<NewsListIndex> playedIndexes = new LinkedHashSet();
    private NewsVideoView playingView = null;
    private NewsVideoView userStartedView = null;
    private NewsVideoView userPausedView = null;
    /**
     * Bound to the main looper, so posted runnables run on the thread the public methods assert.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The runnables are fields so removeCallbacks can cancel the same instances that were posted.
     */
    private final Runnable pendingTimeout = () -> NewsVideoPlaybackCoordinator.onPendingTimeout(this);
    private final Runnable settle = () -> NewsVideoPlaybackCoordinator.onSettled(this);
    private final Runnable scheduledUpdate = () -> NewsVideoPlaybackCoordinator.runScheduledUpdate(this);

    public interface LayoutSource {
        List<Integer> exclusiveVideoItemIndexes(int i);

        boolean isCarouselRow(int i);
    }

    public interface ScrollDelegate {
        void scrollVideoIntoView(NewsListIndex newsListIndex);
    }

    /**
     * The choice is delegated to selectAudibleVideo with the user's audio flag, the views about to
     * play, the current audible view, the exclusive view and a mute-button predicate. Every other
     * registered view, not only those in the list, is then muted.
     */
    private final void applyAudio(List<NewsVideoView> list, NewsVideoView newsVideoView) {
        NewsVideoView selectAudibleVideo = NewsVideoPlaybackCoordinatorKt.selectAudibleVideo(this.isAudioEnabled, list, this.audibleView, newsVideoView, NewsVideoView::getHasMuteButton);
        this.audibleView = selectAudibleVideo;
        Iterator<NewsVideoView> it = this.views.iterator();
        while (it.hasNext()) {
            NewsVideoView next = it.next();
            if (next != selectAudibleVideo) {
                next.setAudioEnabled(false);
            }
        }
        if (selectAudibleVideo != null) {
            selectAudibleVideo.setAudioEnabled(true);
            // The view may refuse to enable audio; drop audio state in that case.
            if (!selectAudibleVideo.isAudioEnabled()) {
                this.isAudioEnabled = false;
                this.audibleView = null;
            }
        }
    }

    /**
     * Re-arming removes any earlier post, so the 3000 ms always run from the latest call;
     * onSettled re-arms it, so a scroll that settles restarts the wait.
     */
    private final void armPendingTimeout() {
        if (this.pendingIndex == null) {
            return;
        }
        this.handler.removeCallbacks(this.pendingTimeout);
        this.handler.postDelayed(this.pendingTimeout, 3000L);
    }

    private final void clearPending() {
        this.pendingIndex = null;
        this.handler.removeCallbacks(this.pendingTimeout);
    }

    /**
     * Priority order: the pending carousel target, then a user-started video, then the current
     * video while the list moves, then the selection helper. A user-started view that no longer
     * qualifies is forgotten as a side effect.
     */
    private final NewsVideoView exclusiveViewToPlay() {
        List<NewsVideoView> list = this.views;
        ArrayList<NewsVideoView> arrayList = new ArrayList<>();
        for (NewsVideoView view : list) {
            if (view.getRequiresExclusivePlayback()) {
                arrayList.add(view);
            }
        }
        // While waiting for the next carousel video, only that video may play.
        NewsListIndex newsListIndex = this.pendingIndex;
        if (newsListIndex != null) {
            for (NewsVideoView newsVideoView : arrayList) {
                if (Intrinsics.areEqual(newsVideoView.getListIndex(), newsListIndex) && newsVideoView.getCanPlay() && newsVideoView.getVisibleFraction() >= 0.5d) {
                    return newsVideoView;
                }
            }
            return null;
        }
        NewsVideoView userStarted = this.userStartedView;
        if (userStarted != null && userStarted.getRequiresExclusivePlayback()) {
            // The user-started view must still be registered and at least half visible; otherwise
            // it is dropped so it no longer takes priority.
            if (arrayList.contains(userStarted) && userStarted.getVisibleFraction() >= 0.5d) {
                return userStarted;
            }
            this.userStartedView = null;
        }
        // While the list is moving, keep the current video only.
        if (this.isListMoving) {
            NewsVideoView playing = this.playingView;
            if (playing != null && isEligible(playing) && playing.getVisibleFraction() >= 0.5d) {
                return playing;
            }
            return null;
        }
        NewsVideoView userPaused = this.userPausedView;
        // A user-paused view counts only if it can play and is a registered exclusive view.
        if (userPaused == null || !userPaused.getCanPlay() || !arrayList.contains(userPaused)) {
            userPaused = null;
        }
        ArrayList<VideoCandidate> candidates = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(arrayList, 10));
        for (NewsVideoView candidate : arrayList) {
            candidates.add(new VideoCandidate(candidate.getListIndex(), candidate.getVisibleFraction(), isEligible(candidate) || candidate == userPaused));
        }
        NewsVideoView current = this.playingView;
        if (current == null) {
            current = userPaused;
        }
        // When nothing is playing, the paused view serves as the current choice; indexOf gives -1
        // for a missing view, which is passed on as null.
        int indexOf = arrayList.indexOf(current);
        Integer selectVideoToPlay = NewsVideoPlaybackCoordinatorKt.selectVideoToPlay(candidates, indexOf < 0 ? null : Integer.valueOf(indexOf), this.playingRow);
        if (selectVideoToPlay == null) {
            return null;
        }
        int intValue = selectVideoToPlay.intValue();
        // getOrNull turns an out-of-range helper result into no selection instead of an exception.
        NewsVideoView selected = CollectionsKt.getOrNull(arrayList, intValue);
        if (selected == null || selected == userPaused) {
            return null;
        }
        return selected;
    }

    private final void forgetPlayedVideosOutOfSight() {
        Iterator<NewsVideoView> it = this.views.iterator();
        while (it.hasNext()) {
            NewsVideoView next = it.next();
            // A visible fraction of 0 or less means fully off-screen.
            if (next.getVisibleFraction() <= 0.0d) {
                this.playedIndexes.remove(next.getListIndex());
            }
        }
    }

    private final boolean isEligible(NewsVideoView newsVideoView) {
        // A video stays ineligible after finishing until it leaves sight, and while the user keeps
        // it paused.
        return newsVideoView.getCanPlay() && newsVideoView != this.userPausedView && !CollectionsKt.contains(this.playedIndexes, newsVideoView.getListIndex());
    }

    private final boolean mayStartPlayback(NewsVideoView newsVideoView) {
        // While the list moves, only views already started or started by the user are (re)started;
        // others are selected but wait until the update after settling.
        return !this.isListMoving || newsVideoView.isPlaybackStarted() || newsVideoView == this.userStartedView;
    }

    /**
     * Ignored unless the view is the one currently playing. A finished video is marked
     * played; a failed one is not. In a carousel row, the next item becomes the pending target,
     * the 3 s timeout is armed, and the delegate is asked to scroll to it. Without a next item,
     * playback just stops.
     */
    private final void moveOn(NewsVideoView newsVideoView, boolean finished) {
        if (newsVideoView != this.playingView) {
            return;
        }
        NewsListIndex listIndex = newsVideoView.getListIndex();
        if (listIndex == null) {
            return;
        }
        if (finished) {
            this.playedIndexes.add(listIndex);
        }
        NewsListIndex nextVideoIndex = nextVideoIndex(listIndex, newsVideoView);
        if (nextVideoIndex == null) {
            this.playingView = null;
            update();
            return;
        }
        this.pendingIndex = nextVideoIndex;
        armPendingTimeout();
        WeakReference<ScrollDelegate> weakReference = this.scrollDelegate;
        ScrollDelegate scrollDelegate = weakReference != null ? weakReference.get() : null;
        if (scrollDelegate != null) {
            scrollDelegate.scrollVideoIntoView(nextVideoIndex);
        }
        update();
    }

    private final NewsListIndex nextVideoIndex(NewsListIndex newsListIndex, NewsVideoView newsVideoView) {
        WeakReference<LayoutSource> weakReference = this.layoutSource;
        LayoutSource layoutSource = weakReference != null ? weakReference.get() : null;
        // Advancing only happens in a carousel row, and only while the finished view is at least
        // half visible; otherwise playback just stops.
        if (layoutSource == null || !layoutSource.isCarouselRow(newsListIndex.getRow()) || newsVideoView.getVisibleFraction() < 0.5d) {
            return null;
        }
        // The helper gets the row's exclusive video item positions and the current item; the row
        // is kept and only the item changes.
        Integer nextCarouselVideoIndex = NewsVideoPlaybackCoordinatorKt.nextCarouselVideoIndex(layoutSource.exclusiveVideoItemIndexes(newsListIndex.getRow()), newsListIndex.getItem());
        if (nextCarouselVideoIndex == null) {
            return null;
        }
        int intValue = nextCarouselVideoIndex.intValue();
        return new NewsListIndex(newsListIndex.getRow(), intValue);
    }

    private final boolean playsAlongsideOthers(NewsVideoView newsVideoView) {
        // For non-exclusive views: visible at all, not user-paused, and either started by the user
        // or playable and not yet played.
        return newsVideoView != this.userPausedView && newsVideoView.getVisibleFraction() > 0.0d && (newsVideoView == this.userStartedView || (newsVideoView.getCanPlay() && !CollectionsKt.contains(this.playedIndexes, newsVideoView.getListIndex())));
    }

    private static final void onPendingTimeout(NewsVideoPlaybackCoordinator newsVideoPlaybackCoordinator) {
        // The wait for the carousel target has expired, so normal selection resumes on this pass.
        newsVideoPlaybackCoordinator.pendingIndex = null;
        newsVideoPlaybackCoordinator.update();
    }

    private static final void runScheduledUpdate(NewsVideoPlaybackCoordinator newsVideoPlaybackCoordinator) {
        newsVideoPlaybackCoordinator.update();
    }

    /**
     * Calls made before the post runs share one update pass.
     */
    private final void scheduleUpdate() {
        if (this.isUpdateScheduled) {
            return;
        }
        this.isUpdateScheduled = true;
        this.handler.post(this.scheduledUpdate);
    }

    /**
     * Runs 200 ms after the last visibility change and lets deferred starts proceed.
     */
    private static final void onSettled(NewsVideoPlaybackCoordinator newsVideoPlaybackCoordinator) {
        newsVideoPlaybackCoordinator.isListMoving = false;
        newsVideoPlaybackCoordinator.armPendingTimeout();
        newsVideoPlaybackCoordinator.update();
    }

    public final WeakReference<LayoutSource> getLayoutSource() {
        return this.layoutSource;
    }

    public final WeakReference<ScrollDelegate> getScrollDelegate() {
        return this.scrollDelegate;
    }

    public final void onAudioEnabledChanged(NewsVideoView newsVideoView, boolean isEnabled) {
        Assertions.assertMainThread();
        this.isAudioEnabled = isEnabled;
        this.audibleView = isEnabled ? newsVideoView : null;
        // Only enabling runs a pass; disabling just clears the stored audio state for the next
        // one.
        if (isEnabled) {
            update();
        }
    }

    public final void onPlaybackEnded(NewsVideoView newsVideoView) {
        Assertions.assertMainThread();
        if (this.userStartedView == newsVideoView) {
            this.userStartedView = null;
        }
        // Non-exclusive videos are marked played and are not restarted while in sight; exclusive
        // ones go through moveOn.
        if (!newsVideoView.getRequiresExclusivePlayback()) {
            NewsListIndex listIndex = newsVideoView.getListIndex();
            if (listIndex != null) {
                this.playedIndexes.add(listIndex);
            }
            update();
            return;
        }
        moveOn(newsVideoView, true);
    }

    public final void onPlaybackFailed(NewsVideoView newsVideoView) {
        Assertions.assertMainThread();
        // A failure advances the carousel like an ending, but does not mark the video played.
        moveOn(newsVideoView, false);
    }

    public final void onPlaybackPausedByUser(NewsVideoView newsVideoView) {
        Assertions.assertMainThread();
        if (this.userStartedView == newsVideoView) {
            this.userStartedView = null;
        }
        this.userPausedView = newsVideoView;
        update();
    }

    public final void onPlaybackStartedByUser(NewsVideoView newsVideoView) {
        Assertions.assertMainThread();
        this.userStartedView = newsVideoView;
        NewsVideoView userPaused = this.userPausedView;
        // Starting a video lifts its own user pause; a pause on a different view remains.
        if (userPaused == newsVideoView) {
            userPaused = null;
        }
        this.userPausedView = userPaused;
        update();
    }

    public final void onVisibilityChanged() {
        Assertions.assertMainThread();
        // Each call pushes the settle post 200 ms further, so the list counts as moving until 200
        // ms pass with no changes.
        this.isListMoving = true;
        this.handler.removeCallbacks(this.settle);
        this.handler.postDelayed(this.settle, 200L);
        scheduleUpdate();
    }

    public final void register(NewsVideoView newsVideoView) {
        Assertions.assertMainThread();
        // Registering the same view twice is ignored.
        if (this.views.contains(newsVideoView)) {
            return;
        }
        this.views.add(newsVideoView);
        scheduleUpdate();
    }

    public final void reset() {
        Assertions.assertMainThread();
        // Clears every user choice, the played history, the row hint and the pending target.
        // playingView and audio state are kept for the following pass.
        this.playedIndexes.clear();
        this.userStartedView = null;
        this.userPausedView = null;
        this.playingRow = null;
        clearPending();
        update();
    }

    public final void setLayoutSource(WeakReference<LayoutSource> weakReference) {
        this.layoutSource = weakReference;
    }

    public final void setScrollDelegate(WeakReference<ScrollDelegate> weakReference) {
        this.scrollDelegate = weakReference;
    }

    public final void unregister(NewsVideoView newsVideoView) {
        Assertions.assertMainThread();
        this.views.remove(newsVideoView);
        if (this.playingView == newsVideoView) {
            this.playingView = null;
        }
        if (this.audibleView == newsVideoView) {
            this.audibleView = null;
        }
        if (this.userStartedView == newsVideoView) {
            this.userStartedView = null;
        }
        if (this.userPausedView == newsVideoView) {
            this.userPausedView = null;
        }
        // The index is forgotten as well, so a new view at the same position is not treated as
        // played.
        this.playedIndexes.remove(newsVideoView.getListIndex());
        scheduleUpdate();
    }

    public final void update() {
        Assertions.assertMainThread();
        // Runs the pass now and cancels a queued one, which would repeat this work.
        this.isUpdateScheduled = false;
        this.handler.removeCallbacks(this.scheduledUpdate);
        forgetPlayedVideosOutOfSight();
        NewsVideoView newsVideoView = this.userStartedView;
        // A user-started view that cannot play when started by the user loses its priority.
        if (newsVideoView != null && !newsVideoView.getCanPlayWhenStartedByUser()) {
            this.userStartedView = null;
        }
        final NewsVideoView exclusiveViewToPlay = exclusiveViewToPlay();
        final List<NewsVideoView> list = this.views;
        ArrayList arrayList = new ArrayList();
        for (Object obj : list) {
            NewsVideoView view = (NewsVideoView) obj;
            // An exclusive view plays only if it is the chosen one; other views follow
            // playsAlongsideOthers.
            if (view.getRequiresExclusivePlayback() ? view == exclusiveViewToPlay : playsAlongsideOthers(view)) {
                arrayList.add(obj);
            }
        }
        // Pausing comes before any start, so the previous exclusive video is paused before the new
        // one is started.
        for (NewsVideoView view : this.views) {
            if (!arrayList.contains(view)) {
                view.pausePlayback();
            }
        }
        // Set even when null, so moveOn ignores events from a video that is no longer the chosen
        // one.
        this.playingView = exclusiveViewToPlay;
        NewsListIndex listIndex = exclusiveViewToPlay != null ? exclusiveViewToPlay.getListIndex() : null;
        if (listIndex != null) {
            this.playingRow = Integer.valueOf(listIndex.getRow());
        }
        List<NewsVideoView> viewsToPlay = arrayList;
        for (NewsVideoView view : viewsToPlay) {
            if (mayStartPlayback(view)) {
                view.startPlayback();
            }
        }
        applyAudio(arrayList, exclusiveViewToPlay);
        // The pending target is cleared only after it has really started. If a moving list held
        // back the start, the target and its timeout stay in effect.
        if ((exclusiveViewToPlay != null && exclusiveViewToPlay.isPlaybackStarted()) && Intrinsics.areEqual(exclusiveViewToPlay.getListIndex(), this.pendingIndex)) {
            clearPending();
        }
    }
}

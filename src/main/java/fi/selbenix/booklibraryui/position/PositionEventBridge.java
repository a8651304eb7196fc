/*
 * Turns reader, audiobook player and EPUB3 events from the BookLibrary into position updates on
 * three observables, one per media type. The constructor registers three listeners, and onDestroy
 * must be called to unregister them. On each event the bridge asks the library for the book's
 * current positions and publishes only the kind that fits the event, skipping nulls. While an
 * audiobook plays, a handler polls its position every five seconds, and a pause, stop, buffering
 * or no-state event ends the polling.
 */
package fi.selbenix.booklibraryui.position;

import android.app.Activity;
import android.os.Handler;

import fi.selbenix.booklibraryui.books.ReaderUiEventListener.Orientation;

import fi.selbenix.booklibraryui.audiobooks.Kind;
import fi.selbenix.booklibraryui.audiobooks.PlaybackMetadata;
import fi.selbenix.booklibraryui.audiobooks.PlayerEventListener;
import fi.selbenix.booklibraryui.audiobooks.TocEntry;
import fi.selbenix.booklibraryui.books.Book;
import fi.selbenix.booklibraryui.books.ReaderUiEventListener;
import fi.selbenix.booklibraryui.epub3.Epub3EventListener;
import fi.selbenix.booklibraryui.library.BookLibrary;
import fi.selbenix.common.Guid;
import fi.selbenix.common.utils.AndroidVersionUtils;
import fi.selbenix.common.utils.HandlerExtensionsKt;
import fi.selbenix.rxjava.Observable;
import fi.selbenix.rxjava.subjects.PublishSubject;

import kotlin.Unit;

// This class is responsible for transforming reading/listening
// events into position updates.
public final class PositionEventBridge {

    /**
     * Serves as both the source of events and the place where current positions are looked up.
     */
    private final BookLibrary bookLibrary;

    // Used to poll the audio position periodically
    // while a player is playing.
    private final Handler audioPollHandler = AndroidVersionUtils.currentLooperHandler();

    private final PublishSubject<BookAudioPosition> audioPublisher = PublishSubject.create();
    private final PublishSubject<BookEpubPosition> epubPublisher = PublishSubject.create();
    private final PublishSubject<BookEpub3Position> epub3Publisher = PublishSubject.create();

    public PositionEventBridge(BookLibrary bookLibrary) {
        super();
        this.bookLibrary = bookLibrary;
        // The listener fields are set before this constructor body runs, so non-null instances are
        // registered here.
        bookLibrary.addBooksAnalyticsListener$booklibraryui(booksAnalyticsListener);
        bookLibrary.addAudiobookPlayerEventListener$booklibraryui(audiobooksAnalyticsListener);
        bookLibrary.addEpub3AnalyticsListener$booklibraryui(epub3EventListener);
    }

    public Observable<BookAudioPosition> getAudioObservable() {
        return audioPublisher;
    }

    public Observable<BookEpubPosition> getEpubObservable() {
        return epubPublisher;
    }

    public Observable<BookEpub3Position> getEpub3Observable() {
        return epub3Publisher;
    }

    /**
     * The same listener instances are passed as at registration so the library can match and
     * remove them.
     */
    public void onDestroy() {
        bookLibrary.removeBooksAnalyticsListener$booklibraryui(booksAnalyticsListener);
        bookLibrary.removeAudiobookPlayerEventListener$booklibraryui(audiobooksAnalyticsListener);
        bookLibrary.removeEpub3AnalyticsListener$booklibraryui(epub3EventListener);
    }

    private void onPageChanged(final Guid bookGuid) {
        bookLibrary.positions$booklibraryui(
            bookGuid,
            (pageMarker, adHocPosition, epub3Locator) -> {
                if (pageMarker != null) {
                    epubPublisher.onNext(new BookEpubPosition(bookGuid, pageMarker));
                }
                return Unit.INSTANCE;
            }
        );
    }

    private void pollAudio(final Guid bookGuid) {
        // Clearing pending callbacks first keeps a single poll chain running, even when Playing
        // arrives again or for another book.
        audioPollHandler.removeCallbacksAndMessages(null);
        // Each run publishes the position and then schedules the next one, so polling repeats
        // every 5000 ms until the handler is cleared.
        HandlerExtensionsKt.postDelayed(audioPollHandler, 5000L, () -> {
            updateAudioPosition(bookGuid);
            pollAudio(bookGuid);
            return Unit.INSTANCE;
        });
    }

    private void updateAudioPosition(Guid bookGuid) {
        bookLibrary.positions$booklibraryui(
            bookGuid,
            (pageMarker, adHocPosition, epub3Locator) -> {
                if (adHocPosition != null) {
                    audioPublisher.onNext(new BookAudioPosition(bookGuid, adHocPosition));
                }
                return Unit.INSTANCE;
            }
        );
    }

    private void updateEpub3Position(Guid bookGuid) {
        bookLibrary.positions$booklibraryui(
            bookGuid,
            (pageMarker, adHocPosition, epub3Locator) -> {
                if (epub3Locator != null) {
                    epub3Publisher.onNext(new BookEpub3Position(bookGuid, epub3Locator));
                }
                return Unit.INSTANCE;
            }
        );
    }

    /**
     * Only page navigation leads to a position, and the other reader events are ignored.
     */
    private final ReaderUiEventListener booksAnalyticsListener = new ReaderUiEventListener() {
        @Override
        public void onPresented(Activity activity, Book book, String readingOrderGuideFragmentName, Orientation orientation) {
        }

        @Override
        public void onDismissed(Activity activity, Book book) {
        }

        @Override
        public void onNavigatedToPage(Activity activity, Book book, int currentIndex, int pageCount) {
            onPageChanged(book.getGuid());
        }

        @Override
        public void onLayoutChanged(Activity activity, Book book, Orientation orientation, int width, int height) {

        }

        @Override
        public void onFontSizeChanged(Activity activity, Book book, int percent) {
        }

        @Override
        public void onThemeChanged(Activity activity, Book book, String id) {
        }

        @Override
        public void onTocOpened(Activity activity, Book book) {
        }

        @Override
        public void onTocClosed(Activity activity, Book book) {
        }
    };

    /**
     * Works out which guid the position belongs to: the player's own guid for full metadata, or
     * the current table-of-contents entry's guid for per-track metadata. With no current entry,
     * the event is dropped.
     */
    private final PlayerEventListener audiobooksAnalyticsListener = (player, state) -> {
        final Kind kind = player.getAudiobook$booklibraryui().getKind$booklibraryui();

        final Guid bookGuid;
        PlaybackMetadata metadata = player.getMetadata$booklibraryui();
        if (metadata instanceof PlaybackMetadata.Full) {
            bookGuid = player.getGuid();
        } else if (metadata instanceof PlaybackMetadata.PerTrack) {
            TocEntry currentTocEntry = player.getCurrentTocEntry$booklibraryui();
            if (currentTocEntry != null) {
                bookGuid = currentTocEntry.getGuid();
            } else {
                bookGuid = null;
            }
        } else {
            throw new kotlin.NoWhenBranchMatchedException();
        }

        if (bookGuid == null) {
            return;
        }

        if (state instanceof PlayerEventListener.State.Playing) {
            // Music is never polled or published, because only books get positions.
            if (kind != Kind.MUSIC) {
                pollAudio(bookGuid);
            }
        } else if (state instanceof PlayerEventListener.State.Paused
                || state instanceof PlayerEventListener.State.Stopped
                || state instanceof PlayerEventListener.State.Buffering
                || state instanceof PlayerEventListener.State.None) {
            if (kind != Kind.MUSIC) {
                // Publishes the final position once when playback leaves the playing state, so the
                // last spot is not lost between polls.
                updateAudioPosition(bookGuid);
            }
            // Stops polling for every kind, music included.
            audioPollHandler.removeCallbacksAndMessages(null);
        } else if (!(state instanceof PlayerEventListener.State.Unknown)) {
            throw new kotlin.NoWhenBranchMatchedException();
        }
    };

    private final Epub3EventListener epub3EventListener = new Epub3EventListener() {
        @Override
        public void onPresented(Guid bookGuid) {

        }

        @Override
        public void onDismissed(Guid bookGuid) {

        }

        @Override
        public void onDidProgress(Guid bookGuid, double progressTowardsCompletion, boolean isBackwards) {
            // Every progress event looks up and publishes the locator, whether reading goes
            // forward or backwards.
            updateEpub3Position(bookGuid);
        }

        @Override
        public void onDidComplete(Guid bookGuid) {

        }
    };
}

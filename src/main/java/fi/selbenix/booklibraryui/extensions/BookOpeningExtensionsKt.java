/*
 * Turns the callback-based BookOpening.onWillOpenBook into a Single for playlists. When the
 * Single's create body runs, it builds a Book from the playlist's guid and title with
 * MediaKind.PLAYLIST, and the policy given to the callback completes the Single. The fallback
 * policy is only passed along to onWillOpenBook.
 */
package fi.selbenix.booklibraryui.extensions;

import androidx.annotation.NonNull;

import fi.selbenix.booklibraryui.BookOpening;
import fi.selbenix.booklibraryui.BookOpeningPolicy;
import fi.selbenix.booklibraryui.feed.MediaKind;
import fi.selbenix.booklibraryui.library.Book;
import fi.selbenix.booklibraryui.playlists.PlaylistResponse;
import fi.selbenix.common.rx.SingleExtensionsKt;
import fi.selbenix.rxjava.Single;
import fi.selbenix.rxjava.SingleEmitter;

import kotlin.Unit;

public final class BookOpeningExtensionsKt {
    /**
     * Public entry points that reach the private helpers from outside the class, such as
     * forwardSucceed from BookOpeningExtensionsKt$$ExternalSyntheticLambda1.
     */
    public static void forwardEmitPlaylist(PlaylistResponse playlist, BookOpening bookOpening, BookOpeningPolicy fallback, SingleEmitter emitter) {
        emitPlaylist(playlist, bookOpening, fallback, emitter);
    }

    public static Unit forwardSucceed(SingleEmitter emitter, BookOpeningPolicy policy) {
        return succeedWithPolicy(emitter, policy);
    }

    @NonNull
    public static final Single<BookOpeningPolicy> onWillOpenPlaylist(@NonNull BookOpening bookOpening, @NonNull PlaylistResponse playlist, @NonNull BookOpeningPolicy fallback) {
        return Single.create(emitter -> emitPlaylist(playlist, bookOpening, fallback, emitter));
    }

    private static void emitPlaylist(PlaylistResponse playlist, BookOpening bookOpening, BookOpeningPolicy fallback, SingleEmitter<BookOpeningPolicy> emitter) {
        bookOpening.onWillOpenBook(new Book(playlist.getGuid(), playlist.getTitle(), "", false, false, MediaKind.PLAYLIST), fallback, policy -> succeedWithPolicy(emitter, policy));
    }

    /**
     * Goes through SingleExtensionsKt.onSuccessIfNotDisposed instead of calling the emitter
     * directly, and returns Unit to match the Function1 callback.
     */
    private static Unit succeedWithPolicy(SingleEmitter<BookOpeningPolicy> emitter, BookOpeningPolicy policy) {
        SingleExtensionsKt.onSuccessIfNotDisposed(emitter, policy);
        return Unit.INSTANCE;
    }
}

package fi.selbenix.booklibraryui.extensions;

import fi.selbenix.booklibraryui.BookOpening;
import fi.selbenix.booklibraryui.BookOpeningPolicy;
import fi.selbenix.booklibraryui.playlists.PlaylistResponse;
import fi.selbenix.rxjava.SingleEmitter;
import fi.selbenix.rxjava.SingleOnSubscribe;

/**
 * Subscribe body for onWillOpenPlaylist, holding the playlist, the hook and the fallback policy.
 */
public final class BookOpeningExtensionsKt$$ExternalSyntheticLambda0 implements SingleOnSubscribe {
    public final PlaylistResponse f$0;
    public final BookOpening f$1;
    public final BookOpeningPolicy f$2;

    public BookOpeningExtensionsKt$$ExternalSyntheticLambda0(BookOpening bookOpening, PlaylistResponse playlistResponse, BookOpeningPolicy bookOpeningPolicy) {
        // Fields are stored in forwardEmitPlaylist's argument order, which differs from the
        // constructor's order.
        this.f$0 = playlistResponse;
        this.f$1 = bookOpening;
        this.f$2 = bookOpeningPolicy;
    }

    @Override // fi.selbenix.rxjava.SingleOnSubscribe
    public final void subscribe(SingleEmitter singleEmitter) {
        PlaylistResponse playlistResponse = this.f$0;
        BookOpening bookOpening = this.f$1;
        BookOpeningPolicy bookOpeningPolicy = this.f$2;
        BookOpeningExtensionsKt.forwardEmitPlaylist(playlistResponse, bookOpening, bookOpeningPolicy, singleEmitter);
    }
}

/*
 * Lets a Single produce a playlist result. Each subscription hands the stored playlist, book
 * opening and fallback policy, together with its emitter, to forwardEmitPlaylist, which decides
 * what is emitted. The three values are fixed at construction and shared by every subscription.
 */
package fi.selbenix.booklibraryui.extensions;

import fi.selbenix.booklibraryui.BookOpening;
import fi.selbenix.booklibraryui.BookOpeningPolicy;
import fi.selbenix.booklibraryui.playlists.PlaylistResponse;
import fi.selbenix.rxjava.SingleEmitter;
import fi.selbenix.rxjava.SingleOnSubscribe;

public final class EmitPlaylistOnSubscribe implements SingleOnSubscribe {
    public final PlaylistResponse playlist;
    public final BookOpening bookOpening;
    public final BookOpeningPolicy fallback;

    public EmitPlaylistOnSubscribe(BookOpening bookOpening, PlaylistResponse playlistResponse, BookOpeningPolicy bookOpeningPolicy) {
        this.playlist = playlistResponse;
        this.bookOpening = bookOpening;
        this.fallback = bookOpeningPolicy;
    }

    @Override // fi.selbenix.rxjava.SingleOnSubscribe
    public final void subscribe(SingleEmitter singleEmitter) {
        // The arguments are passed in playlist, opening, fallback order, not the constructor's
        // opening-first order.
        BookOpeningExtensionsKt.forwardEmitPlaylist(this.playlist, this.bookOpening, this.fallback, singleEmitter);
    }
}

/*
 * Reads the optional book library controller and live audio player from the shared Provider,
 * guarded by the Dependencies books flag. The has checks succeed only when books are enabled, the
 * provider slot has been set and its stored value is non-null. The accessors return the value only
 * after that check passes and otherwise return null. hasBookLibraryControllerSingle waits for the
 * controller slot's Single and then reruns the synchronous check.
 */
package fi.selbenix.maggio.library.books;

import fi.selbenix.booklibraryui.BookLibraryController;
import fi.selbenix.booklibraryui.liveaudio.LiveAudioPlayer;
import fi.selbenix.maggio.library.Dependencies;
import fi.selbenix.maggio.library.Provider;

import fi.selbenix.common.Optional;
import fi.selbenix.rxjava.Single;

/**
* Can be used to check if the `booklibraryui` dependency is included and thereby if Books and
* related APIs are supported by the application.
*/
public class BooksGateway {
    /**
     * Returns null instead of a value when books are off or the controller slot is unset or holds
     * null.
     */
    public static BookLibraryController bookLibraryController() {
        BookLibraryController bookLibraryControllerUnsafe;
        if (hasBookLibraryController()) {
            bookLibraryControllerUnsafe = (BookLibraryController) Provider.INSTANCE.getBookLibraryController().get();
        } else {
            bookLibraryControllerUnsafe = null;
        }
        return bookLibraryControllerUnsafe;
    }

    public static boolean hasBookLibraryController() {
        BookLibraryController bookLibraryControllerUnsafe;
        if (!Dependencies.INSTANCE.getHasBooks()) {
            return false;
        } else {
            Provider provider = Provider.INSTANCE;
            if (!((provider.getBookLibraryController().isSet()))) {
                return false;
            } else {
                bookLibraryControllerUnsafe = (BookLibraryController) provider.getBookLibraryController().get();
                return bookLibraryControllerUnsafe != null;
            }
        }
    }

    /**
     * The emitted Optional itself is ignored; the result comes from re-reading the flag and slot
     * at emission time, so with books disabled it is false even after a controller arrives.
     */
    public static Single<Boolean> hasBookLibraryControllerSingle() {
        Single<Optional<BookLibraryController>> single = Provider.INSTANCE.getBookLibraryController().getSingle();
        // Maps the emitted controller to hasBookLibraryController()
        return single.map(controller -> hasBookLibraryController());
    }

    public static boolean hasLiveAudioPlayer() {
        LiveAudioPlayer liveAudioPlayerUnsafe;
        if (!Dependencies.INSTANCE.getHasBooks()) {
            return false;
        } else {
            Provider provider = Provider.INSTANCE;
            if (!((provider.getLiveAudioPlayer().isSet()))) {
                return false;
            } else {
                liveAudioPlayerUnsafe = (LiveAudioPlayer) provider.getLiveAudioPlayer().get();
                return liveAudioPlayerUnsafe != null;
            }
        }
    }

    /**
     * Mirrors bookLibraryController for the live audio slot, returning null whenever
     * hasLiveAudioPlayer is false.
     */
    public static LiveAudioPlayer liveAudioPlayer() {
        LiveAudioPlayer liveAudioPlayerUnsafe;
        if (hasLiveAudioPlayer()) {
            liveAudioPlayerUnsafe = (LiveAudioPlayer) Provider.INSTANCE.getLiveAudioPlayer().get();
        } else {
            liveAudioPlayerUnsafe = null;
        }
        return liveAudioPlayerUnsafe;
    }
}

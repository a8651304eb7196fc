/*
 * Holds one captured object for two interfaces: as a log message it formats it through the
 * cover-image store, and as a Single source it starts a ListApiCache read into the given emitter.
 */
package fi.selbenix.maggio.library.bookshelflist;

import fi.selbenix.booklibraryui.audiobooks.CoverImageStore$fetchCoverImage$2;
import fi.selbenix.common.Log;
import fi.selbenix.rxjava.SingleEmitter;
import fi.selbenix.rxjava.SingleOnSubscribe;

// Shared by a cover image log message and the subscriber of ListApiCache.read()
public final class ListApiCache$$ExternalSyntheticLambda0 implements Log.LogMessage, SingleOnSubscribe {
    /**
     * Its type must fit the interface used: a String for message(), a ListApiCache for
     * subscribe(), or the cast throws ClassCastException.
     */
    public final Object captured;

    public ListApiCache$$ExternalSyntheticLambda0(Object captured) {
        this.captured = captured;
    }

    @Override
    public String message() {
        return CoverImageStore$fetchCoverImage$2.$r8$lambda$8JZauiYZ3Jxq1MQEFsjePlJIoq4((String) captured);
    }

    @Override
    public void subscribe(SingleEmitter emitter) {
        ListApiCache.$r8$lambda$Y4RYhfBmMJ0Zo4gQ8vrqaxEtspY((ListApiCache) captured, emitter);
    }
}

/*
 * Maps a bookshelf-list Failure to a StreakBackendError. The checks run in order: not-found first,
 * then AuthenticationRequired, then rejected, and anything else becomes Other.
 */
package fi.selbenix.maggio.library.streak;

import fi.selbenix.maggio.library.bookshelflist.Failure;

import kotlin.collections.CollectionsKt;

public final class StreakListApiBackendKt {
    private static final boolean isRejected(Failure failure) {
        if (failure instanceof Failure.BadStatus) {
            Failure.BadStatus badStatus = (Failure.BadStatus)failure;
            // Rejected means a 4xx status other than 401, 403, 404, 408 and 429, so 400 or 422 is
            // rejected while 429 or 500 falls through to Other.
            if (badStatus.getStatus() >= 400 && badStatus.getStatus() < 500 && !CollectionsKt.listOf(new Integer[]{401, 403, 404, 408, 429}).contains(badStatus.getStatus())) {
                return true;
            }
        }

        return false;
    }

    public static final StreakBackendError toStreakError(Failure failure) {
        StreakBackendError error;
        if (failure.isNotFound()) {
            error = StreakBackendError.NotFound.INSTANCE;
        } else if (failure instanceof Failure.AuthenticationRequired) {
            error = StreakBackendError.AuthenticationRequired.INSTANCE;
        } else if (isRejected(failure)) {
            error = new StreakBackendError.Rejected(failure);
        } else {
            error = new StreakBackendError.Other(failure);
        }

        return error;
    }

    public static final StreakBackendError toStreakPutError(Failure failure) {
        StreakBackendError error;
        if (failure.isNotFound()) {
            // For writes, not-found counts as rejected rather than NotFound; every other failure
            // maps as in toStreakError.
            error = new StreakBackendError.Rejected(failure);
        } else {
            error = toStreakError(failure);
        }

        return error;
    }
}

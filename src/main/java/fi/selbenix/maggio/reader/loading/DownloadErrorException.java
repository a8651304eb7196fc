/*
 * Exception whose message is stored at construction and returned by getMessage in place of the
 * superclass message.
 */
package fi.selbenix.maggio.reader.loading;

import androidx.annotation.NonNull;

/**
 * Exception for a failed download.
 */
public final class DownloadErrorException extends Exception {
    private final String message;

    public DownloadErrorException(@NonNull String message) {
        super();
        this.message = message;
    }

    @Override
    public String getMessage() {
        return message;
    }
}

package com.callara.displaysdk.coresdkdisplay.vast;

/**
 * Checked exception, so callers must catch or declare it; the two-argument form keeps the
 * underlying failure available through getCause().
 */
public final class SCSVastTimeoutException extends Exception {

    /**
     * Constructs a new {@code SCSVastTimeoutException} with the specified detail message.
     *
     * @param message A string that can be used to retrieve the message with the {@link #getMessage()} method.
     */
    public SCSVastTimeoutException(final String message) {
        super(message);
    }

    /**
     * Constructs a new {@code SCSVastTimeoutException} with the specified detail message.
     *
     * @param message A string that can be used to retrieve the message with the {@link #getMessage()} method.
     * @param cause   the cause (which is save for later retrieval by the {@link #getCause()} method. (A {@code null} value is permitted, and indicates that the cause is nonexistent or unknown.)
     */
    public SCSVastTimeoutException(final String message, final Throwable cause) {
        super(message, cause);
    }

}

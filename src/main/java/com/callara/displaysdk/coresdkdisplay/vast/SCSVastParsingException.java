package com.callara.displaysdk.coresdkdisplay.vast;

public final class SCSVastParsingException extends Exception {

    public final SCSVastConstants.VastError vastError;

    /**
     * Constructs a new {@code SCSVastParsingException} with the specified detail cause.
     *
     * @param cause
     *         the cause (which is save for later retrieval by the {@link #getCause()} method. (A
     *         {@code null} value is permitted, and indicates that the cause is nonexistent or
     *         unknown.)
     */
    public SCSVastParsingException(final Throwable cause) {
        super(cause);
        // Exceptions built from a cause carry no VAST error, so callers must handle a null
        // vastError.
        this.vastError = null;
    }

    /**
     * Constructs a new {@code SCSVastParsingException} with the specified detail message.
     *
     * @param message
     *         A string that can be used to retrieve the message with the {@link #getMessage()}
     *         method.
     * @param vastError
     *         the VAST error associated with this exception.
     */
    public SCSVastParsingException(final String message, final SCSVastConstants.VastError vastError) {
        // The cause is passed as null, so getCause() returns null for exceptions built from a
        // message and error.
        super(message, null);
        this.vastError = vastError;
    }

}

package fi.selbenix.maggio.library.n4k;

/**
 * Thrown when an N4K document cannot be decoded.
 */
public final class News4000DecodingException extends Exception {

    public News4000DecodingException(String message) {
        // A null message throws NullPointerException here.
        message.getClass();
        super(message);
    }
}

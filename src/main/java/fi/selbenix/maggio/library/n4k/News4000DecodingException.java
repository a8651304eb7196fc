package fi.selbenix.maggio.library.n4k;

import java.util.Objects;

/**
 * Thrown when an N4K document cannot be decoded.
 */
public final class News4000DecodingException extends Exception {

    public News4000DecodingException(String message) {
        // A null message throws NullPointerException here.
        super(Objects.requireNonNull(message));
    }
}

package fi.selbenix.common;

import java.net.URL;

import unnamed.ew2;
import unnamed.ey3;
import unnamed.gs5;
import unnamed.jd9;
import unnamed.r9b;
import unnamed.x9b;

/**
 * Encodes a URL as its string form; strings that fail to parse fail the decode.
 */
public final class UrlSerializer implements gs5 {
    public static final UrlSerializer INSTANCE = new UrlSerializer();
    private static final r9b descriptor = x9b.a("URL", jd9.c);

    private UrlSerializer() {
    }

    @Override
    public URL deserialize(ew2 decoder) {
        try {
            // Parse failures, including the checked MalformedURLException, propagate unchanged out
            // of deserialize.
            return new URL(decoder.I());
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    @Override
    public r9b getDescriptor() {
        return descriptor;
    }

    @Override
    public void serialize(ey3 encoder, Object value) {
        serialize(encoder, (URL) value);
    }

    public void serialize(ey3 encoder, URL value) {
        String url = value.toString();
        encoder.e0(url);
    }

    // Rethrows checked exceptions unchanged without declaring them
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

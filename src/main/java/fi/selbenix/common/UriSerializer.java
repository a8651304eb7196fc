package fi.selbenix.common;

import java.net.URI;

import unnamed.ew2;
import unnamed.ey3;
import unnamed.gs5;
import unnamed.jd9;
import unnamed.r9b;
import unnamed.x9b;

/**
 * Encodes a URI as its string form; strings that fail to parse fail the decode.
 */
public final class UriSerializer implements gs5 {
    public static final UriSerializer INSTANCE = new UriSerializer();
    private static final r9b descriptor = x9b.a("URI", jd9.c);

    private UriSerializer() {
    }

    @Override
    public URI deserialize(ew2 decoder) {
        try {
            // Parse failures, including the checked URISyntaxException, propagate unchanged out of
            // deserialize.
            return new URI(decoder.I());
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
        serialize(encoder, (URI) value);
    }

    public void serialize(ey3 encoder, URI value) {
        String uri = value.toString();
        encoder.e0(uri);
    }

    // Rethrows checked exceptions unchanged without declaring them
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

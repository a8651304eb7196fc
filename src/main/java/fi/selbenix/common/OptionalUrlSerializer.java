package fi.selbenix.common;

import java.net.URL;

import unnamed.ew2;
import unnamed.ey3;
import unnamed.gs5;
import unnamed.jd9;
import unnamed.r9b;
import unnamed.x9b;

/**
 * A string that fails to parse as a URL decodes as null instead of failing the decode.
 */
public final class OptionalUrlSerializer implements gs5 {
    public static final OptionalUrlSerializer INSTANCE = new OptionalUrlSerializer();
    private static final r9b descriptor = x9b.a("URL", jd9.c);

    private OptionalUrlSerializer() {
    }

    @Override
    public URL deserialize(ew2 decoder) {
        try {
            return new URL(decoder.I());
        } catch (Throwable th) {
            return null;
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
        // String.valueOf writes the text "null" for a null URL instead of throwing.
        encoder.e0(String.valueOf(value));
    }
}

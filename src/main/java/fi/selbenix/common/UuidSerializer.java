package fi.selbenix.common;

import java.util.UUID;

import unnamed.ew2;
import unnamed.ey3;
import unnamed.gs5;
import unnamed.jd9;
import unnamed.r9b;
import unnamed.x9b;

/**
 * Encodes a UUID in its standard string form.
 */
public final class UuidSerializer implements gs5 {
    public static final UuidSerializer INSTANCE = new UuidSerializer();
    private static final r9b descriptor = x9b.a("java.util.UUID", jd9.c);

    private UuidSerializer() {
    }

    @Override
    public UUID deserialize(ew2 decoder) {
        // UUID.fromString throws IllegalArgumentException on malformed input, which fails the
        // decode.
        UUID fromString = UUID.fromString(decoder.I());
        return fromString;
    }

    @Override
    public r9b getDescriptor() {
        return descriptor;
    }

    @Override
    public void serialize(ey3 encoder, Object value) {
        serialize(encoder, (UUID) value);
    }

    public void serialize(ey3 encoder, UUID value) {
        String uuid = value.toString();
        encoder.e0(uuid);
    }
}

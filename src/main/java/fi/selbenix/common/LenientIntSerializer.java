package fi.selbenix.common;

import unnamed.ew2;
import unnamed.ey3;
import unnamed.gd9;
import unnamed.gs5;
import unnamed.r9b;
import unnamed.x9b;

/**
 * Accepts integers that arrive as decimals; always writes plain ints.
 */
public final class LenientIntSerializer implements gs5 {
    public static final LenientIntSerializer INSTANCE = new LenientIntSerializer();
    private static final r9b descriptor = x9b.a("LenientIntSerializer", gd9.c);

    private LenientIntSerializer() {
    }

    @Override
    public Integer deserialize(ew2 decoder) {
        // Truncation is toward zero, so 3.9 gives 3 and -3.9 gives -3.
        try {
            return Integer.valueOf(decoder.A());
        } catch (Exception unused) {
            // Fall back to reading a floating point value and truncating it
            return Integer.valueOf((int) decoder.f0());
        }
    }

    @Override
    public r9b getDescriptor() {
        return descriptor;
    }

    @Override
    public void serialize(ey3 encoder, Object value) {
        serialize(encoder, ((Number) value).intValue());
    }

    public void serialize(ey3 encoder, int value) {
        encoder.T(value);
    }
}

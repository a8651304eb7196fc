/*
 * Reads an integer field that may arrive either as an int or as a floating-point number, and
 * always writes it back as an int.
 */
package fi.selbenix.common;

import kotlinx.serialization.encoding.Decoder;
import kotlinx.serialization.encoding.Encoder;
import kotlinx.serialization.descriptors.PrimitiveKind;
import kotlinx.serialization.KSerializer;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.descriptors.SerialDescriptorsKt;

public final class LenientIntSerializer implements KSerializer {
    public static final LenientIntSerializer INSTANCE = new LenientIntSerializer();
    private static final SerialDescriptor descriptor = SerialDescriptorsKt.PrimitiveSerialDescriptor("LenientIntSerializer", PrimitiveKind.INT.INSTANCE);

    private LenientIntSerializer() {
    }

    @Override
    public Integer deserialize(Decoder decoder) {
        // Example: 3 decodes directly, while 3.9 fails decodeInt and becomes 3, and -2.5 becomes
        // -2; if decodeDouble fails as well, its exception propagates.
        try {
            return Integer.valueOf(decoder.decodeInt());
        } catch (Exception e) {
            // Fall back to reading a floating point value and truncating it
            return Integer.valueOf((int) decoder.decodeDouble());
        }
    }

    @Override
    public SerialDescriptor getDescriptor() {
        return descriptor;
    }

    @Override
    public void serialize(Encoder encoder, Object value) {
        // Accepts any Number and narrows it with intValue, so a Long or a Double is cut to an int
        // before it is written.
        serialize(encoder, ((Number) value).intValue());
    }

    public void serialize(Encoder encoder, int value) {
        encoder.encodeInt(value);
    }
}

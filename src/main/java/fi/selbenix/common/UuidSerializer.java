/*
 * Serializes java.util.UUID as its hyphenated text form and parses it back with UUID.fromString.
 */
package fi.selbenix.common;

import java.util.UUID;

import kotlinx.serialization.encoding.Decoder;
import kotlinx.serialization.encoding.Encoder;
import kotlinx.serialization.KSerializer;
import kotlinx.serialization.descriptors.PrimitiveKind;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.descriptors.SerialDescriptorsKt;

public final class UuidSerializer implements KSerializer {
    public static final UuidSerializer INSTANCE = new UuidSerializer();
    private static final SerialDescriptor descriptor = SerialDescriptorsKt.PrimitiveSerialDescriptor("java.util.UUID", PrimitiveKind.STRING.INSTANCE);

    private UuidSerializer() {
    }

    @Override
    public UUID deserialize(Decoder decoder) {
        // Malformed text makes UUID.fromString throw IllegalArgumentException, which propagates
        // out of decoding.
        return UUID.fromString(decoder.decodeString());
    }

    @Override
    public SerialDescriptor getDescriptor() {
        return descriptor;
    }

    @Override
    public void serialize(Encoder encoder, Object value) {
        // Bridges the untyped interface method to the typed overload; a value of another type
        // fails the cast.
        serialize(encoder, (UUID) value);
    }

    public void serialize(Encoder encoder, UUID value) {
        // UUID.toString writes lowercase hex, so text that was read in mixed case comes back in
        // lowercase.
        String uuid = value.toString();
        encoder.encodeString(uuid);
    }
}

/*
 * Kotlinx serialization of Guid as a single string primitive. The shared INSTANCE writes the
 * guid's toString form and reads strings back through Guid's factory method. A string the factory
 * rejects becomes an IllegalArgumentException.
 */
package fi.selbenix.common;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.descriptors.PrimitiveKind;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.descriptors.SerialDescriptorsKt;
import kotlinx.serialization.encoding.Decoder;
import kotlinx.serialization.encoding.Encoder;

public final class GuidSerializer implements KSerializer<Guid> {
    public static final GuidSerializer INSTANCE = new GuidSerializer();

    private static final SerialDescriptor descriptor;
    static {
        descriptor = SerialDescriptorsKt.PrimitiveSerialDescriptor("fi.selbenix.common.Guid", PrimitiveKind.STRING.INSTANCE);
    }

    private GuidSerializer() {
    }

    public SerialDescriptor getDescriptor() {
        return descriptor;
    }

    public Guid deserialize(Decoder decoder) {
        Guid guid = Guid.Companion.newGuid(decoder.decodeString());
        // newGuid signals an unparsable string with null, which becomes a hard failure here rather
        // than a null Guid.
        if (guid == null) {
            throw new IllegalArgumentException("Invalid guid");
        }
        return guid;
    }

    public void serialize(Encoder encoder, Guid value) {
        // Reading this back goes through newGuid, so the string form must be one newGuid accepts
        // for a round trip.
        encoder.encodeString(value.toString());
    }
}

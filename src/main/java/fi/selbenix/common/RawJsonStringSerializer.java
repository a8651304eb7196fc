/*
 * kotlinx.serialization serializer that turns any JSON value into a String. A JSON string yields
 * its content without quotes, and every other element yields its JSON text, so 5 becomes "5", a
 * null literal "null" and {"a":1} the text {"a":1}. Encoding always writes a JSON string, so an
 * object read this way is written back as quoted text. Non-JSON decoders are rejected.
 */
package fi.selbenix.common;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.descriptors.PrimitiveKind;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.descriptors.SerialDescriptorsKt;
import kotlinx.serialization.encoding.Decoder;
import kotlinx.serialization.encoding.Encoder;
import kotlinx.serialization.json.JsonDecoder;
import kotlinx.serialization.json.JsonElement;
import kotlinx.serialization.json.JsonPrimitive;

public final class RawJsonStringSerializer implements KSerializer {
    public static final RawJsonStringSerializer INSTANCE = new RawJsonStringSerializer();
    private static final SerialDescriptor descriptor;

    static {
        descriptor = SerialDescriptorsKt.PrimitiveSerialDescriptor("RawJsonStringSerializer", PrimitiveKind.STRING.INSTANCE);
    }

    private RawJsonStringSerializer() {}

    @Override
    public String deserialize(Decoder decoder) {
        if (decoder instanceof JsonDecoder) {
            final JsonElement element = ((JsonDecoder)decoder).decodeJsonElement();
            if (element instanceof JsonPrimitive) {
                final JsonPrimitive primitive = (JsonPrimitive) element;
                if (primitive.isString()) {
                    return primitive.getContent();
                }
            }
            return element.toString();

        } else {
            throw new IllegalArgumentException("Failed requirement.");
        }
    }

    @Override
    public SerialDescriptor getDescriptor() {
        return descriptor;
    }

    public void serialize(Encoder encoder, String value) {
        encoder.encodeString(value);
    }

    @Override
    public void serialize(Encoder encoder, Object value) {
        // Bridge for the untyped interface method; a non-String value fails the cast with
        // ClassCastException.
        this.serialize(encoder, (String) value);
    }
}

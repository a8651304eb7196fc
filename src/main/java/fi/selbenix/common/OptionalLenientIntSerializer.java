/*
 * kotlinx.serialization serializer for a nullable Int that accepts loosely typed JSON. Quoted
 * numbers are parsed, and numeric literals are narrowed from int, long, float or double in that
 * order. Anything unreadable yields null, with at most a warning, and decoding requires a JSON
 * decoder. Encoding writes null as 0, so null does not survive a round trip.
 */
package fi.selbenix.common;

import fi.selbenix.common.extensions.StringKt;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.descriptors.PrimitiveKind;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.descriptors.SerialDescriptorsKt;
import kotlinx.serialization.encoding.Decoder;
import kotlinx.serialization.encoding.Encoder;
import kotlinx.serialization.json.JsonDecoder;
import kotlinx.serialization.json.JsonElement;
import kotlinx.serialization.json.JsonElementKt;
import kotlinx.serialization.json.JsonPrimitive;

@SuppressWarnings("unused")
public final class OptionalLenientIntSerializer implements KSerializer {
    public static final OptionalLenientIntSerializer INSTANCE = new OptionalLenientIntSerializer();
    private static final SerialDescriptor descriptor;

    static {
        descriptor = SerialDescriptorsKt.PrimitiveSerialDescriptor("OptionalIntSerializer", PrimitiveKind.INT.INSTANCE);
    }

    private OptionalLenientIntSerializer() {}

    @Override
    public Integer deserialize(Decoder decoder) {
        if (decoder instanceof JsonDecoder) {
            final JsonElement element = ((JsonDecoder)decoder).decodeJsonElement();
            if (element instanceof JsonPrimitive) {
                final JsonPrimitive primitive = (JsonPrimitive) element;
                if (primitive.isString()) {
                    try {
                        // When the helper yields null the result is null; text such as "4.5" or
                        // "abc" makes parseInt throw, which is logged and also gives null.
                        final String notNullOrBlank = StringKt.ifNotNullOrBlank(((JsonPrimitive)element).getContent());
                        if (notNullOrBlank != null) {
                            return Integer.parseInt(notNullOrBlank);
                        }
                    } catch (Throwable throwable) {
                        Log.warn(throwable);
                    }
                }
                else {
                    final Integer intOrNull = JsonElementKt.getIntOrNull(primitive);
                    if (intOrNull != null) {
                        return JsonElementKt.getInt(primitive);
                    }
                    // Values outside int range are narrowed by a Java cast that keeps the low 32
                    // bits, so 3000000000 becomes -1294967296.
                    final Long l = JsonElementKt.getLongOrNull(primitive);
                    if (l != null) {
                        return (int) JsonElementKt.getLong(primitive);
                    } else if (JsonElementKt.getFloatOrNull(primitive) != null) {
                        return (int) JsonElementKt.getFloat(primitive);
                    } else if (JsonElementKt.getDoubleOrNull(primitive) != null) {
                        return (int) JsonElementKt.getDouble(primitive);
                    }
                }
            }
            else {
                // Objects and arrays are logged lazily and decode to null; a JSON null literal is
                // a primitive, reaches the numeric branch, fails every read and also yields null.
                Log.warn(() -> "Unsupported element: " + element);
            }
            return null;
        } else {
            throw new IllegalArgumentException("Failed requirement.");
        }
    }

    @Override
    public SerialDescriptor getDescriptor() {
        return descriptor;
    }

    public void serialize(Encoder encoder, Integer value) {
        encoder.encodeInt((value != null) ? value : 0);
    }

    @Override
    public void serialize(Encoder encoder, Object value) {
        this.serialize(encoder, (Integer) value);
    }
}

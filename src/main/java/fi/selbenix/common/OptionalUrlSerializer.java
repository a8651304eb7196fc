/*
 * Serializer for URLs that turns unparseable input into null instead of failing, and writes a URL
 * as its string form.
 */
package fi.selbenix.common;

import java.net.URL;

import kotlinx.serialization.encoding.Decoder;
import kotlinx.serialization.encoding.Encoder;
import kotlinx.serialization.KSerializer;
import kotlinx.serialization.descriptors.PrimitiveKind;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.descriptors.SerialDescriptorsKt;

public final class OptionalUrlSerializer implements KSerializer<URL> {
    public static final OptionalUrlSerializer INSTANCE = new OptionalUrlSerializer();
    private static final SerialDescriptor descriptor = SerialDescriptorsKt.PrimitiveSerialDescriptor("URL", PrimitiveKind.STRING.INSTANCE);

    private OptionalUrlSerializer() {
    }

    @Override
    public URL deserialize(Decoder decoder) {
        // Catching Throwable means any failure here, whether a malformed URL or an error while
        // decoding the string, gives null rather than an exception.
        try {
            return new URL(decoder.decodeString());
        } catch (Throwable e) {
            return null;
        }
    }

    @Override
    public SerialDescriptor getDescriptor() {
        return descriptor;
    }

    @Override
    public void serialize(Encoder encoder, URL value) {
        // String.valueOf writes the text "null" for a null value instead of throwing.
        encoder.encodeString(String.valueOf(value));
    }
}

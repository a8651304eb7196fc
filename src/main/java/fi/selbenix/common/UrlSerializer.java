/*
 * Serializes java.net.URL values as their string form and parses them back, letting
 * MalformedURLException escape unchanged instead of returning null.
 */
package fi.selbenix.common;

import java.net.URL;

import kotlinx.serialization.encoding.Decoder;
import kotlinx.serialization.encoding.Encoder;
import kotlinx.serialization.KSerializer;
import kotlinx.serialization.descriptors.PrimitiveKind;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.descriptors.SerialDescriptorsKt;

public final class UrlSerializer implements KSerializer<URL> {
    public static final UrlSerializer INSTANCE = new UrlSerializer();
    private static final SerialDescriptor descriptor = SerialDescriptorsKt.PrimitiveSerialDescriptor("URL", PrimitiveKind.STRING.INSTANCE);

    private UrlSerializer() {
    }

    @Override
    public URL deserialize(Decoder decoder) {
        try {
            // The checked MalformedURLException from the URL constructor goes through rethrow, so
            // it propagates as it is even though deserialize declares no checked exceptions.
            return new URL(decoder.decodeString());
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    @Override
    public SerialDescriptor getDescriptor() {
        return descriptor;
    }

    @Override
    public void serialize(Encoder encoder, URL value) {
        // A null value fails here with NullPointerException, unlike OptionalUrlSerializer, which
        // writes "null".
        String url = value.toString();
        encoder.encodeString(url);
    }

    // Rethrows checked exceptions unchanged without declaring them
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

/*
 * Serializes java.net.URI values as their string form and parses them back, letting parse failures
 * escape as they are.
 */
package fi.selbenix.common;

import java.net.URI;

import kotlinx.serialization.encoding.Decoder;
import kotlinx.serialization.encoding.Encoder;
import kotlinx.serialization.KSerializer;
import kotlinx.serialization.descriptors.PrimitiveKind;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.descriptors.SerialDescriptorsKt;

public final class UriSerializer implements KSerializer {
    public static final UriSerializer INSTANCE = new UriSerializer();
    private static final SerialDescriptor descriptor = SerialDescriptorsKt.PrimitiveSerialDescriptor("URI", PrimitiveKind.STRING.INSTANCE);

    private UriSerializer() {
    }

    @Override
    public URI deserialize(Decoder decoder) {
        try {
            // The URI constructor throws the checked URISyntaxException, which deserialize cannot
            // declare; rethrow passes it on unwrapped, so callers see the original exception type.
            return new URI(decoder.decodeString());
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    @Override
    public SerialDescriptor getDescriptor() {
        return descriptor;
    }

    @Override
    public void serialize(Encoder encoder, Object value) {
        serialize(encoder, (URI) value);
    }

    /**
     * Uses toString, so the encoded text keeps the URI as it was given, relative or absolute.
     */
    public void serialize(Encoder encoder, URI value) {
        String uri = value.toString();
        encoder.encodeString(uri);
    }

    // Rethrows checked exceptions unchanged without declaring them
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

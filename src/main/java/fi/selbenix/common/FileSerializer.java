/*
 * Serializes java.io.File values as plain strings for kotlinx.serialization: it writes the
 * absolute path and reads a File back from the string.
 */
package fi.selbenix.common;

import java.io.File;

import kotlinx.serialization.encoding.Decoder;
import kotlinx.serialization.encoding.Encoder;
import kotlinx.serialization.KSerializer;
import kotlinx.serialization.descriptors.PrimitiveKind;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.descriptors.SerialDescriptorsKt;

public final class FileSerializer implements KSerializer {
    public static final FileSerializer INSTANCE = new FileSerializer();
    private static final SerialDescriptor descriptor = SerialDescriptorsKt.PrimitiveSerialDescriptor("java.io.File", PrimitiveKind.STRING.INSTANCE);

    private FileSerializer() {
    }

    @Override
    public File deserialize(Decoder decoder) {
        // Any string is accepted as written, relative or not, and nothing checks that the file
        // exists.
        return new File(decoder.decodeString());
    }

    @Override
    public SerialDescriptor getDescriptor() {
        return descriptor;
    }

    @Override
    public void serialize(Encoder encoder, Object value) {
        // Bridges the untyped interface method to the typed overload; a value of another type
        // fails the cast with ClassCastException.
        serialize(encoder, (File) value);
    }

    public void serialize(Encoder encoder, File value) {
        // Writing the absolute path means a relative File comes back as an absolute one, resolved
        // against the working directory at encode time.
        String absolutePath = value.getAbsolutePath();
        encoder.encodeString(absolutePath);
    }
}

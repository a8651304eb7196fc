/*
 * Serializes strings for kotlinx.serialization, lower-casing them as they are written and
 * returning them unchanged when read. One shared instance is exposed with a primitive STRING
 * descriptor named LowercaseString.
 */
package fi.selbenix.editions.reader.editions.analytics.heatmap;

import java.util.Locale;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.descriptors.PrimitiveKind;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.descriptors.SerialDescriptorsKt;
import kotlinx.serialization.encoding.Decoder;
import kotlinx.serialization.encoding.Encoder;

import org.jetbrains.annotations.NotNull;

public final class LowercaseStringSerializer implements KSerializer<String> {
    public static final int $stable = 0;

    @NotNull
    public static final LowercaseStringSerializer INSTANCE = new LowercaseStringSerializer();

    @NotNull
    private static final SerialDescriptor descriptor = SerialDescriptorsKt.PrimitiveSerialDescriptor("LowercaseString", PrimitiveKind.STRING.INSTANCE);

    private LowercaseStringSerializer() {
    }

    @Override // kotlinx.serialization.DeserializationStrategy
    @NotNull
    public SerialDescriptor getDescriptor() {
        return descriptor;
    }

    @Override // kotlinx.serialization.SerializationStrategy
    public void serialize(@NotNull Encoder encoder, @NotNull String value) {
        // Locale.ROOT makes the case mapping independent of the device locale, so "TITLE" always
        // becomes "title" even under a locale with special dotted or dotless i rules.
        String lowerCase = value.toLowerCase(Locale.ROOT);
        encoder.encodeString(lowerCase);
    }

    @Override // kotlinx.serialization.DeserializationStrategy
    public String deserialize(@NotNull Decoder decoder) {
        // Decoding does not lower-case, so mixed-case input comes back with its original casing.
        return decoder.decodeString();
    }
}

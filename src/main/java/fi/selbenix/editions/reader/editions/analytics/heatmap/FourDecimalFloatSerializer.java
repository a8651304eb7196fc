/*
 * Serializes floats for kotlinx.serialization, rounding each value to four decimal places as it is
 * written. Decoding returns the float exactly as read. One shared instance is exposed, described
 * as a primitive FLOAT named FourDecimalFloat.
 */
package fi.selbenix.editions.reader.editions.analytics.heatmap;

import kotlin.math.MathKt;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.descriptors.PrimitiveKind;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.descriptors.SerialDescriptorsKt;
import kotlinx.serialization.encoding.Decoder;
import kotlinx.serialization.encoding.Encoder;

import org.jetbrains.annotations.NotNull;

public final class FourDecimalFloatSerializer implements KSerializer<Float> {
    public static final int $stable = 0;

    @NotNull
    public static final FourDecimalFloatSerializer INSTANCE = new FourDecimalFloatSerializer();

    @NotNull
    private static final SerialDescriptor descriptor = SerialDescriptorsKt.PrimitiveSerialDescriptor("FourDecimalFloat", PrimitiveKind.FLOAT.INSTANCE);

    private FourDecimalFloatSerializer() {
    }

    @Override // kotlinx.serialization.DeserializationStrategy
    @NotNull
    public SerialDescriptor getDescriptor() {
        return descriptor;
    }

    @Override // kotlinx.serialization.SerializationStrategy
    public void serialize(@NotNull Encoder encoder, @NotNull Float value) {
        serialize(encoder, value.floatValue());
    }

    // Rounds the value to four decimal places before encoding it.
    public void serialize(@NotNull Encoder encoder, float value) {
        // Scales by 10000, rounds to the nearest int and scales back, so 0.123456f becomes
        // 1234.56f, then 1235, then 0.1235f. roundToInt throws for NaN. It clamps to the int
        // range, so any magnitude above about 214748.3647 is written as that limit.
        encoder.encodeFloat(MathKt.roundToInt(value * 10000.0f) / 10000.0f);
    }

    @Override // kotlinx.serialization.DeserializationStrategy
    public Float deserialize(@NotNull Decoder decoder) {
        // No rounding on the way in, so a value decoded from input with more than four decimals
        // keeps its extra precision.
        return Float.valueOf(decoder.decodeFloat());
    }
}

/*
 * Converts java.util.Date values to and from a single long for kotlinx.serialization, through the
 * one shared INSTANCE that the private constructor leaves as the only instance.
 */
package fi.selbenix.booklibraryui.feed;

import java.util.Date;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.descriptors.PrimitiveKind;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.descriptors.SerialDescriptorsKt;
import kotlinx.serialization.encoding.Decoder;
import kotlinx.serialization.encoding.Encoder;

import org.jetbrains.annotations.NotNull;

/**
 * Java date object serializer for kotlinx.serialization-library, which serializes
 * the date time as long presentation.
 */
public final class EpochDateSerializer implements KSerializer {
	public static final EpochDateSerializer INSTANCE = new EpochDateSerializer();
	/**
	 * Declared as a LONG primitive so formats expect one number, matching encodeLong and
	 * decodeLong below.
	 */
	private static final SerialDescriptor descriptor =
			SerialDescriptorsKt.PrimitiveSerialDescriptor("Date", PrimitiveKind.LONG.INSTANCE);

	private EpochDateSerializer() {}

	@NotNull
	@Override
	public Date deserialize(@NotNull final Decoder decoder) {
		return new Date(decoder.decodeLong());
	}

	@Override
	public void serialize(@NotNull final Encoder encoder, @NotNull final Object value) {
		// The interface method takes Object, so passing anything other than a Date throws
		// ClassCastException here.
		serialize(encoder, (Date) value);
	}

	public void serialize(@NotNull final Encoder encoder, @NotNull final Date value) {
		// Writes milliseconds since the epoch, so a Date one second after the epoch becomes 1000,
		// and deserialize turns 1000 back into the same instant with no time zone stored.
		encoder.encodeLong(value.getTime());
	}

	@NotNull
	@Override
	public SerialDescriptor getDescriptor() {
		return descriptor;
	}
}

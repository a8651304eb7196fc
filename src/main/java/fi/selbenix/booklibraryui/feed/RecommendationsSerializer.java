/*
 * Reads a RecommendationsRequests from a single string value for kotlinx.serialization, through
 * the shared INSTANCE.
 */
package fi.selbenix.booklibraryui.feed;

import kotlin.NotImplementedError;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.descriptors.PrimitiveKind;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.descriptors.SerialDescriptorsKt;
import kotlinx.serialization.encoding.Decoder;
import kotlinx.serialization.encoding.Encoder;

import org.jetbrains.annotations.NotNull;

public final class RecommendationsSerializer implements KSerializer {
	public static final RecommendationsSerializer INSTANCE = new RecommendationsSerializer();

	private RecommendationsSerializer() {}

	@NotNull
	@Override
	public RecommendationsRequests deserialize(@NotNull final Decoder decoder) {
		// The whole decoded string goes to the RecommendationsRequests constructor, and no parsing
		// happens here.
		return new RecommendationsRequests(decoder.decodeString());
	}

	@Override
	public void serialize(@NotNull final Encoder encoder, @NotNull final Object value) {
		serialize(encoder, (RecommendationsRequests) value);
	}

	public void serialize(@NotNull final Encoder encoder, @NotNull final RecommendationsRequests value) {
		throw new NotImplementedError();
	}

	@NotNull
	@Override
	public SerialDescriptor getDescriptor() {
		// A new STRING primitive descriptor is built on each call, matching the decodeString used
		// in deserialize.
		return SerialDescriptorsKt.PrimitiveSerialDescriptor(
				"RecommendationsRequests", PrimitiveKind.STRING.INSTANCE);
	}
}

package fi.selbenix.booklibraryui.liveaudio

import fi.selbenix.common.OptionalUrlSerializer
import java.io.Serializable
import java.net.URL
import kotlinx.serialization.Serializable as KSerializable
import kotlinx.serialization.KSerializer

/**
 * URL has no built-in kotlinx serializer, so coverArtUrl uses OptionalUrlSerializer; also
 * Java-serializable.
 */
@KSerializable
public data class LiveAudioMetadata(
    val url: String,
    val isLive: Boolean,
    val title: String,
    val subtitle: String?,
    val miniplayerTitle: String,
    @KSerializable(with = CoverArtUrlSerializer::class) val coverArtUrl: URL?,
) : Serializable

// The serialization plugin takes a Kotlin object here; the Java serializer is reached through INSTANCE.
private object CoverArtUrlSerializer : KSerializer<URL?> by (OptionalUrlSerializer.INSTANCE as KSerializer<URL?>)

/*
 * Builds kotlinx Json instances that decode leniently: unknown keys are ignored, enums match
 * case-insensitively, and null properties are omitted when encoding. Each instance registers
 * contextual serializers for URI, URL, Guid, UUID, Any and File, and then runs the caller's block
 * so it can add more. default is created on first access with no extra registrations.
 */
package fi.selbenix.common

import java.io.File
import java.net.URI
import java.net.URL
import java.util.UUID
import kotlinx.serialization.KSerializer
import kotlinx.serialization.json.Json
import kotlinx.serialization.modules.SerializersModule
import kotlinx.serialization.modules.SerializersModuleBuilder

object JsonSerialization {
    /**
     * lazy with its default mode is synchronized, so concurrent first accesses share one instance.
     */
    val default: Json by lazy { create() }

    fun create(
            initializeSerializersModuleBuilder: SerializersModuleBuilder.() -> Unit = {},
    ): Json = Json {
        ignoreUnknownKeys = true
        explicitNulls = false
        decodeEnumsCaseInsensitive = true
        isLenient = true
        serializersModule = SerializersModule {
            contextual(URI::class, UriSerializer.INSTANCE as KSerializer<URI>)
            contextual(URL::class, UrlSerializer.INSTANCE as KSerializer<URL>)
            contextual(Guid::class, GuidSerializer.INSTANCE)
            contextual(UUID::class, UuidSerializer.INSTANCE as KSerializer<UUID>)
            contextual(Any::class, AnySerializer)
            contextual(File::class, FileSerializer.INSTANCE as KSerializer<File>)

            // The caller's registrations run after the built-in ones.
            initializeSerializersModuleBuilder()
        }
    }
}

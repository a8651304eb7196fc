package fi.selbenix.common.appconfig

import kotlinx.serialization.KSerializer
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonTransformingSerializer
import kotlinx.serialization.json.jsonObject

/**
 * Decodes the config with [serializer]; when the object holds a member named [nestedConfigKey],
 * that member is the config, otherwise the whole object is. Non-object JSON fails.
 */
internal class SdkConfigSerializer<T : SdkConfig>(
    serializer: KSerializer<T>,
    private val nestedConfigKey: String?,
) : JsonTransformingSerializer<T>(serializer) {
    override fun transformDeserialize(element: JsonElement): JsonElement {
        val jsonObject = element.jsonObject
        return nestedConfigKey?.let { jsonObject[it] }?.jsonObject ?: jsonObject
    }
}

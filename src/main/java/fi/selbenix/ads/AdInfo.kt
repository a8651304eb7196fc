/*
 * Serializable ad record holding a UUID and a base URL read from the JSON key baseURL.
 */
package fi.selbenix.ads

import android.net.Uri
import java.net.URL
import java.util.UUID
import kotlinx.serialization.Contextual
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class AdInfo(
    @Contextual val uuid: UUID,
    @Contextual @SerialName("baseURL") val baseUrl: URL,
) {
    val packageUrl: URL by lazy {
        Uri.parse(baseUrl.toString()).buildUpon()
            .appendPath("package.zip")
            .build()
            .let { URL(it.toString()) }
    }

}

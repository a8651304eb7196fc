/*
 * Gson request body for registering a device; name defaults to Build.MODEL and platform defaults
 * to "android".
 */
package fi.selbenix.booklibraryui.position

import android.os.Build
import com.google.gson.annotations.SerializedName

internal data class DeviceRegistrationRequest(
    val name: String = Build.MODEL,
    val platform: String = "android",
    @SerializedName("user_key")
    val userKey: String,
)

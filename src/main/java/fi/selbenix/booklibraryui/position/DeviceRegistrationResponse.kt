/*
 * Gson model that reads the device_key returned by device registration.
 */
package fi.selbenix.booklibraryui.position

import com.google.gson.annotations.SerializedName

internal data class DeviceRegistrationResponse(@SerializedName("device_key") val deviceKey: String)

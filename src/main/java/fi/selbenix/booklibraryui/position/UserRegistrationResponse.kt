/*
 * Gson target for a registration reply, which reads the "user_key" string.
 */
package fi.selbenix.booklibraryui.position

import com.google.gson.annotations.SerializedName

internal data class UserRegistrationResponse(@SerializedName("user_key") val userKey: String)

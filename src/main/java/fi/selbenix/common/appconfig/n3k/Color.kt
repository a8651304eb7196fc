/*
 * RGBA color read from the Gson keys r, g, b and a.
 */
package fi.selbenix.common.appconfig.n3k

import com.google.gson.annotations.SerializedName

data class Color(
    @SerializedName("r")
    val red: Double,
    @SerializedName("g")
    val green: Double,
    @SerializedName("b")
    val blue: Double,
    @SerializedName("a")
    val alpha: Double
) {
    val asColorInt: Int
        get() {
            // The float overload of argb expects each component in the 0 to 1 range.
            return android.graphics.Color.argb(alpha.toFloat(), red.toFloat(), green.toFloat(), blue.toFloat())
        }
}

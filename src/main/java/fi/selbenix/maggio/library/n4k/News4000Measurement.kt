/*
 * Holds a length with its unit and converts it to dp. Pixels are divided by device density, points
 * pass through unchanged, and sp is multiplied by text scale.
 */
package fi.selbenix.maggio.library.n4k

data class News4000Measurement(val unit: MeasurementUnit, val value: Double) {
    enum class MeasurementUnit {
        PX,
        PT,
        SP,
    }

    fun dp(deviceDensity: Double, textScale: Double): Double =
        when (unit) {
            MeasurementUnit.PX -> value / deviceDensity
            MeasurementUnit.PT -> value
            MeasurementUnit.SP -> value * textScale
        }
}

package fi.selbenix.maggio.library.n3k

import fi.selbenix.common.appconfig.n3k.SizeUnit

data class ValueScaler(
    /**
     * This number describes how many screen pixels we have in 1 dps use.
     *
     * The processor works internally with dps.
     */
    val screenScale: Double,
    val textScale: Double
) {
    fun scale(unit: ValueUnit): Double {
        return scale(unit.value, unit.unit)
    }

    /**
     * This is the inverse of scalePixels: 5 dps at screenScale 2.0 gives 10 pixels.
     */
    fun dpToPixels(dps: Double): Double {
        return dps * screenScale
    }

    /**
     * PT is returned unchanged because the processor works in dps.
     */
    fun scale(value: Double, unit: SizeUnit): Double {
        return when (unit) {
            // dps are the base sizes of the processor
            SizeUnit.PT -> value
            // With screenScale 2.0, 10 px becomes 5.0 dps.
            SizeUnit.PX -> scalePixels(value)
            // SP is multiplied by textScale only; screenScale is not applied.
            SizeUnit.SP -> scaleSP(value)
        }
    }

    fun scalePixels(pixel: Double): Double {
        return pixel / screenScale
    }

    fun scaleSP(sizeSP: Double): Double {
        return sizeSP * textScale
    }

    fun scaleTextSizeToPixels(sizePT: Double): Double {
        return sizePT * screenScale
    }
}

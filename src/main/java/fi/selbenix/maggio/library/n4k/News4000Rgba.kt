/*
 * Packs four color components in the 0 to 1 range into one ARGB integer, with alpha in the top
 * byte.
 */
package fi.selbenix.maggio.library.n4k

data class News4000Rgba(val red: Double, val green: Double, val blue: Double, val alpha: Double) {
    val argb: Int
        get() {
            return component(alpha).shl(24) or
                    component(red).shl(16) or
                    component(green).shl(8) or
                    component(blue)
        }

    /**
     * Clamps to 0..1 and rounds, so 0.5 gives 128.
     */
    private fun component(value: Double): Int =
        (value.coerceIn(0.0, 1.0) * 255 + 0.5).toInt()
}

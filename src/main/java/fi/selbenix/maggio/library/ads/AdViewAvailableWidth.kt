/*
 * Either carries an ad view's available width or marks a preload.
 */
package fi.selbenix.maggio.library.ads

sealed interface AdViewAvailableWidth {
    data class CalculateWidth(val availableWidth: Double) : AdViewAvailableWidth
    data object Preload : AdViewAvailableWidth
}

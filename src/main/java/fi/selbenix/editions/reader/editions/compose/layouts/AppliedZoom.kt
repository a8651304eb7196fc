/*
 * An item index paired with a zoom factor and a vertical position.
 */
package fi.selbenix.editions.reader.editions.compose.layouts

public data class AppliedZoom(val index: Int, val zoom: Float, val yPosition: Float)

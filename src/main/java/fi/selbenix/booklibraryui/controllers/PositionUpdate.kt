package fi.selbenix.booklibraryui.controllers

/**
 * A position callback together with whether it wants continuous updates.
 */
data class PositionUpdate(val continuousUpdates: Boolean, val callback: (Double?, String?, Int?, Long?) -> Unit)

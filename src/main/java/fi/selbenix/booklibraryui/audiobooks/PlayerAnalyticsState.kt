package fi.selbenix.booklibraryui.audiobooks

data class PlayerAnalyticsState(var startTime: Int = -2, var timePlayed: Int = -2) {
    /**
     * Read from the current startTime, so assigning startTime later changes it.
     */
    val hasStartTime: Boolean
        get() = startTime >= 0
}

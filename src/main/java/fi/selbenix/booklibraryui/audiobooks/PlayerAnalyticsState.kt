package fi.selbenix.booklibraryui.audiobooks

data class PlayerAnalyticsState(var startTime: Int = -2, var timePlayed: Int = -2) {
    /**
     * Evaluated once at construction, so assigning startTime later does not change it.
     */
    val hasStartTime: Boolean = startTime >= 0
}

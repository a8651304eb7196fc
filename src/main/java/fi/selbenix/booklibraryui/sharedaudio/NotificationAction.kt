/*
 * Turns a string into a notification action and returns null when the string is null or matches no
 * action name.
 */
package fi.selbenix.booklibraryui.sharedaudio

enum class NotificationAction {
    PLAY,
    PAUSE,
    REWIND,
    FORWARD;

    companion object {
        fun fromString(str: String?): NotificationAction? {
            return try {
                // Names must match exactly: "PLAY" gives PLAY, while "play" makes valueOf throw,
                // and that becomes null.
                valueOf(str ?: return null)
            } catch (e: Exception) {
                null
            }
        }
    }
}

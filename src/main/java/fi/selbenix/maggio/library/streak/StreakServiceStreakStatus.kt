/*
 * Holds share and view counts with optional required targets, the current streak length, and
 * whether today is complete.
 */
package fi.selbenix.maggio.library.streak

data class StreakServiceStreakStatus(
    val shareCount: Int,
    val requiredShareCount: Int?,
    val viewCount: Int,
    val requiredViewCount: Int?,
    val streakLength: Int,
    val isTodayComplete: Boolean,
)

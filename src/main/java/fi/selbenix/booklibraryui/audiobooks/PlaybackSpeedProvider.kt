/*
 * Player speeds from half to double, in rising order, each numbered by its place in the list.
 */
package fi.selbenix.booklibraryui.audiobooks

object PlaybackSpeedProvider {
    val speeds: List<PlaybackSpeed> =
        listOf(
            PlaybackSpeed(0, 0.5f, "0.5x"),
            PlaybackSpeed(1, 0.75f, "0.75x"),
            PlaybackSpeed(2, 1.0f, "1x"),
            PlaybackSpeed(3, 1.1f, "1.1x"),
            PlaybackSpeed(4, 1.25f, "1.25x"),
            PlaybackSpeed(5, 1.5f, "1.5x"),
            PlaybackSpeed(6, 1.75f, "1.75x"),
            PlaybackSpeed(7, 2.0f, "2x"),
        )

    /**
     * Normal speed: the third entry, factor 1.0 labelled 1x, so reordering the list changes what
     * this picks.
     */
    val default: PlaybackSpeed = speeds[2]
}

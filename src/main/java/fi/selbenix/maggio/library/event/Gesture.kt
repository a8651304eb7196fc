package fi.selbenix.maggio.library.event

/**
 * The gesture that moved the reader to a page; [value] is the lowercase word that analytics
 * events carry.
 */
enum class Gesture(val value: String) {
    TAP("tap"),
    LEFT_SWIPE("leftswipe"),
    RIGHT_SWIPE("rightswipe"),
}

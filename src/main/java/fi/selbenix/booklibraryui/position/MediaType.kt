/*
 * Three media kinds as bare enum constants, without fields or behavior.
 */
package fi.selbenix.booklibraryui.position

enum class MediaType {
    EPUB,
    AUDIO,
    EPUB3;
}

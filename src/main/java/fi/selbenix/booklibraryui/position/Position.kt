/*
 * Holds an optional position for each media format, selectable by MediaType; a format with no
 * position yields null.
 */
package fi.selbenix.booklibraryui.position

data class Position(
  val epub: EpubPosition?,
  val audio: AudioPosition?,
  val epub3: Epub3Position?,
) {
  fun value(type: MediaType): Any? =
    when (type) {
      MediaType.EPUB -> epub
      MediaType.AUDIO -> audio
      MediaType.EPUB3 -> epub3
    }
}

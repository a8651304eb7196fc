/*
 * Carries a reading position inside an EPUB as a Gson-serializable record. It converts to and from
 * PositionMarker field by field, in the same order both ways.
 */
package fi.selbenix.booklibraryui.position

import com.google.gson.annotations.SerializedName

import fi.selbenix.booklibraryui.books.PositionMarker

data class EpubPosition(
  @SerializedName("chapter_index")
  val chapterIndex: Long,
  @SerializedName("paragraph_index")
  val paragraphIndex: Long,
  @SerializedName("span_index")
  val spanIndex: Long,
  @SerializedName("character_index")
  val characterIndex: Long,
  val progress: Double,
) {
  /**
   * Builds a new marker on each read, passing the fields in constructor order.
   */
  val positionMarker: PositionMarker
    get() =
      PositionMarker(
        chapterIndex,
        paragraphIndex,
        spanIndex,
        characterIndex,
        progress,
      )

  companion object {
    fun fromPositionMarker(marker: PositionMarker): EpubPosition =
      EpubPosition(
        marker.chapterIndex,
        marker.paragraphIndex,
        marker.spanIndex,
        marker.characterIndex,
        marker.progress,
      )
  }
}

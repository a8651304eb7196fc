/*
 * Stateless Function1 that picks one of three single-argument calls by classId and returns its
 * result: 0 configures an ImageLoader through BookLibraryController, 1 builds a color state list
 * from a ColorStateListBuilder, and any other id, such as 2, hands a MultiMetadataResult to
 * BookMetadataProvider.
 */
package fi.selbenix.booklibraryui

import coil3.ImageLoader
import fi.selbenix.booklibraryui.binding.ColorStateListProvider
import fi.selbenix.booklibraryui.metadata.BookMetadataProvider
import fi.selbenix.booklibraryui.metadata.MultiMetadataResult
import fi.selbenix.common.utils.ColorStateListBuilder

class BookLibraryControllerExternalSyntheticLambda23(
  // Selects which of the merged lambda bodies runs
  @JvmField val classId: Int
) : Function1<Any?, Any?> {
  override fun invoke(value: Any?): Any? {
    return when (classId) {
      0 -> BookLibraryController.configureImageLoader(value as ImageLoader)
      1 -> ColorStateListProvider.buildColorStateList(value as ColorStateListBuilder)
      else -> BookMetadataProvider.handleMultiMetadataResult(value as MultiMetadataResult)
    }
  }
}

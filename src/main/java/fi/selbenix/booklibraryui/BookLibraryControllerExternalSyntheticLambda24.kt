/*
 * Stateless Function1 dispatching on classId: 0 handles an OpenAudioPlayer request through
 * BookLibraryController.onOpenAudioPlayer, 1 builds the alternate color state list, and any other
 * value, such as 2 or -1, resolves an AsyncProvider through resolveAsyncProvider.
 */
package fi.selbenix.booklibraryui

import fi.selbenix.booklibraryui.binding.ColorStateListProvider
import fi.selbenix.common.utils.ColorStateListBuilder
import fi.selbenix.maggio.library.AsyncProvider
import fi.selbenix.maggio.library.news.resolveAsyncProvider

class BookLibraryControllerExternalSyntheticLambda24(
  // Selects which of the merged lambda bodies runs
  @JvmField val classId: Int
) : Function1<Any?, Any?> {
  override fun invoke(value: Any?): Any? {
    return when (classId) {
      0 -> BookLibraryController.onOpenAudioPlayer(value as AudioPlayerGateway.OpenAudioPlayer)
      1 -> ColorStateListProvider.buildAlternateColorStateList(value as ColorStateListBuilder)
      else -> resolveAsyncProvider(value as AsyncProvider<*>)
    }
  }
}

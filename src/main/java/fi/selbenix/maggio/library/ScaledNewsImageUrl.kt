/*
 * Maps an image URL to a scaled URL from ScaledImageUrlProvider, fitted to maxScreenSize in FIT
 * mode.
 */
package fi.selbenix.maggio.library

import fi.selbenix.common.IntSize
import fi.selbenix.common.ui.ScaledImageUrlProvider

internal class ScaledNewsImageUrl(
  val maxScreenSize: IntSize,
) : Function1<String, String> {
  override operator fun invoke(url: String): String {
    return ScaledImageUrlProvider.scaledImageUrl(url, maxScreenSize, 1, ScaledImageUrlProvider.ScaledImageMode.FIT)
  }
}

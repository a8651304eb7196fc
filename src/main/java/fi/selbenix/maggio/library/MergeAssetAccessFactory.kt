/*
 * Builds a MergeAssetAccess for each asset pack by calling newWithAssetPack on the companion
 * object supplied at construction.
 */
package fi.selbenix.maggio.library

import fi.selbenix.maggio.library.assetpacks.AssetPack
import fi.selbenix.maggio.library.news.MergeAssetAccess

internal class MergeAssetAccessFactory(
  private val receiver: MergeAssetAccess.Companion,
) : Function1<AssetPack, MergeAssetAccess> {
  override operator fun invoke(assetPack: AssetPack): MergeAssetAccess {
    return receiver.newWithAssetPack(assetPack)
  }
}

/*
 * Wraps an AssetPackSource, reading the current pack and caching asset access from the source on
 * every call. The observable is captured once, at construction.
 */
package fi.selbenix.maggio.library.assetpacks;

import fi.selbenix.maggio.library.n3k.AssetAccess;
import fi.selbenix.rxjava.Observable;

public final class AssetPackProvider {
    private final AssetPackSource assetPackSource;
    private final Observable<AssetPack> assetPackObservable;

    public AssetPackProvider(AssetPackSource assetPackSource) {
        assetPackSource.getClass();
        this.assetPackSource = assetPackSource;
        this.assetPackObservable = assetPackSource.getAssetPackObservable();
    }

    public final AssetPack getAssetPack() {
        // This returns null until the source has been given a pack.
        return this.assetPackSource.getAssetPack();
    }

    public final Observable<AssetPack> getAssetPackObservable() {
        return this.assetPackObservable;
    }

    public final AssetAccess getCachingAssetAccess() {
        return this.assetPackSource.getCachingAssetAccess();
    }
}

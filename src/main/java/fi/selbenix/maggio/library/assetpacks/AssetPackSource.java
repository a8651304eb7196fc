/*
 * Holds the current asset pack, a caching AssetAccess built from it, and a BehaviorSubject that
 * replays the latest pack to new subscribers. injectAssetPack sets all three; until it is called,
 * the getters return null and the observable emits nothing.
 */
package fi.selbenix.maggio.library.assetpacks;

import fi.selbenix.maggio.library.n3k.AssetAccess;
import fi.selbenix.rxjava.Observable;
import fi.selbenix.rxjava.subjects.BehaviorSubject;

public final class AssetPackSource {
    private AssetPack assetPack;
    private AssetAccess cachingAssetAccess;
    private final BehaviorSubject<AssetPack> assetPackSubject = BehaviorSubject.create();

    public final AssetPack getAssetPack() {
        return this.assetPack;
    }

    public final Observable<AssetPack> getAssetPackObservable() {
        BehaviorSubject<AssetPack> behaviorSubject = this.assetPackSubject;
        behaviorSubject.getClass();
        return behaviorSubject;
    }

    public final AssetAccess getCachingAssetAccess() {
        return this.cachingAssetAccess;
    }

    public final void injectAssetPack(AssetPack assetPack) {
        assetPack.getClass();
        this.assetPack = assetPack;
        // The access is rebuilt before onNext, so subscribers that react to the emission already
        // see an access that matches the new pack.
        this.cachingAssetAccess = AssetAccess.Companion.newCachingWithAssetPack(assetPack);
        this.assetPackSubject.onNext(assetPack);
    }
}

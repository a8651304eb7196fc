/*
 * Keeps the current asset pack in shared static state, along with a caching asset access built
 * from it. injectAssetPack updates both fields and then pushes the pack to observers, so code can
 * either read the latest value directly or subscribe to changes.
 */
package fi.selbenix.maggio.library.assetpacks;

import fi.selbenix.maggio.library.n3k.AssetAccess;
import fi.selbenix.rxjava.Observable;
import fi.selbenix.rxjava.subjects.BehaviorSubject;

import kotlin.jvm.internal.Intrinsics;

public final class AssetPackHolder {
    private static AssetPack assetPack;
    private static AssetAccess cachingAssetAccess;
    /**
     * A BehaviorSubject replays the most recent pack to each new subscriber, and emits nothing
     * until the first injection.
     */
    private static final BehaviorSubject<AssetPack> assetPackSubject = BehaviorSubject.create();

    public static final AssetPackHolder INSTANCE = new AssetPackHolder();

    private AssetPackHolder() {
    }

    /**
     * Might be null. Must be used only if it's null-safe.
     *
     * @return AssetPack instance
     */
    public final AssetPack getAssetPack() {
        return assetPack;
    }

    public final Observable<AssetPack> getAssetPackObservable() {
        // The local copy is checked for null before it is returned as an Observable.
        BehaviorSubject<AssetPack> assetPackSubject = AssetPackHolder.assetPackSubject;
        Intrinsics.checkNotNullExpressionValue(assetPackSubject, "assetPackSubject");
        return assetPackSubject;
    }

    /**
     * Might be null. Must be used only if it's null-safe.
     *
     * @return AssetAccess instance
     */
    public final AssetAccess getCachingAssetAccess() {
        return cachingAssetAccess;
    }

    public final void injectAssetPack(AssetPack assetPack) {
        Intrinsics.checkNotNullParameter(assetPack, "assetPack");
        AssetPackHolder.assetPack = assetPack;
        // The caching access is rebuilt for every injected pack, so it always matches the pack
        // stored just above.
        cachingAssetAccess = AssetAccess.Companion.newCachingWithAssetPack(assetPack);
        // The emit comes after both fields are assigned, so a subscriber that calls getAssetPack
        // or getCachingAssetAccess in its callback sees the new values.
        assetPackSubject.onNext(assetPack);
    }
}

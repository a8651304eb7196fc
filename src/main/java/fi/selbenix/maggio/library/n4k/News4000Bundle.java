/*
 * Reads the N4K layout bundle named in App Config from the asset pack and caches the last read in
 * loaded. current resolves the name and the asset access on every call. It re-reads only when
 * either differs from the cached pair and returns the script text together with the access it came
 * from. A failed read is cached with a null script, so it is not retried until the access instance
 * or the name changes. current is synchronized on the singleton so that callers see one shared
 * cache.
 */
package fi.selbenix.maggio.library.n4k;

import fi.selbenix.common.Log;
import fi.selbenix.maggio.library.Provider;
import fi.selbenix.maggio.library.io.model.AppConfig;
import fi.selbenix.maggio.library.n3k.AssetAccess;

import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.CodingErrorAction;

import kotlin.text.Charsets;
import kotlin.Pair;
import kotlin.jvm.internal.Intrinsics;

/**
 * The N4K layout bundle shipped in the app's asset pack, read on demand and memoized by the pack and the bundle file
 * name.
 *
 * The file name comes from App Config. A missing, undecodable or empty bundle returns null.
 */
public final class News4000Bundle {

    public static final News4000Bundle INSTANCE = new News4000Bundle();
    public static final int $stable = 0;
    /**
     * The last read, successful or not. A null bundleJs records a failure.
     */
    private static News4000Bundle.Loaded loaded;

    private News4000Bundle() {
    }

    /**
     * Can be null, and current then returns null without touching the cache.
     */
    private final AssetAccess getAssetAccess() {
        return Provider.INSTANCE.getStatic().getAssetPackProvider().getCachingAssetAccess();
    }

    private final String getNews4000Asset() {
        AppConfig appConfig = Provider.INSTANCE.getStatic().getUserProfile().getAppConfig();
        return appConfig != null ? appConfig.news4000Asset : null;
    }

    private final String read(AssetAccess access, String name) {
        byte[] bytes = access.data(name);
        if (bytes == null) {
            Log.error("N4K: the layout bundle " + name + " is not in the asset pack");
            return null;
        } else {
            String decoded;
            try {
                // REPORT makes invalid bytes throw instead of being replaced, so a corrupt bundle
                // is rejected rather than half-decoded.
                decoded = Charsets.UTF_8.newDecoder().onMalformedInput(CodingErrorAction.REPORT).onUnmappableCharacter(CodingErrorAction.REPORT).decode(ByteBuffer.wrap(bytes)).toString();
            } catch (CharacterCodingException error) {
                Log.error("N4K: the layout bundle " + name + " is not valid UTF-8", error);
                return null;
            }

            if (decoded.length() == 0) {
                Log.error("N4K: the layout bundle " + name + " is empty");
                return null;
            } else {
                return decoded;
            }
        }
    }

    public final synchronized Pair<String, AssetAccess> current() {
        String news4000Asset = getNews4000Asset();
        if (news4000Asset != null) {
            // An empty name counts as not configured.
            String name = news4000Asset.length() > 0 ? news4000Asset : null;
            if (name != null) {
                AssetAccess assetAccess = getAssetAccess();
                if (assetAccess == null) {
                    return null;
                } else {
                    Loaded cached = loaded;
                    // The access is compared by identity, so a new access instance forces a
                    // re-read even when the name is unchanged.
                    if (cached == null || cached.getAssetAccess() != assetAccess || !Intrinsics.areEqual(cached.getName(), name)) {
                        cached = new Loaded(assetAccess, name, read(assetAccess, name));
                        loaded = cached;
                    }

                    String bundleJs = cached.getBundleJs();
                    return bundleJs != null ? new Pair<>(bundleJs, assetAccess) : null;
                }
            }
        }

        return null;
    }

    /**
     * Checks only that a name is configured, not that the bundle exists or decodes. It is not
     * synchronized.
     */
    public final boolean isConfigured() {
        CharSequence news4000Asset = getNews4000Asset();
        return !(news4000Asset == null || news4000Asset.length() == 0);
    }

    private static final class Loaded {

        private final AssetAccess assetAccess;
        private final String name;
        private final String bundleJs;

        public Loaded(AssetAccess assetAccess, String name, String bundleJs) {
            this.assetAccess = assetAccess;
            this.name = name;
            this.bundleJs = bundleJs;
        }

        public final AssetAccess getAssetAccess() {
            return this.assetAccess;
        }

        public final String getBundleJs() {
            return this.bundleJs;
        }

        public final String getName() {
            return this.name;
        }
    }
}
